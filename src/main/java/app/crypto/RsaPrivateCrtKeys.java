/*
 * Holds an RSA private key in CRT form as five big-integer buffers: p, q, dP, dQ and qInv. They
 * are filled either all at once from BouncyCastle parameters or one at a time through paired write
 * methods, and read back through matching read methods. Once every buffer is set, createParameters
 * rebuilds a BouncyCastle key and derives the modulus from p and q. reset empties all five so the
 * object can be loaded again.
 */
package app.crypto;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

public class RsaPrivateCrtKeys extends RsaKeyManager implements SecureChannelOps {
    public KeyBuffer exponentP = new KeyBuffer();
    public KeyBuffer exponentQ = new KeyBuffer();
    public KeyBuffer crtDP = new KeyBuffer();
    public KeyBuffer crtDQ = new KeyBuffer();
    public KeyBuffer crtQInv = new KeyBuffer();

    public RsaPrivateCrtKeys(short size) {
        super(true, size);
        // Assigned after super(...) returns, so this is the value kept whatever the superclass
        // constructor sets.
        keyType = 6;
    }

    public RsaPrivateCrtKeys(RSAPrivateCrtKeyParameters parameters) {
        // The key size is the modulus length in bits, e.g. 2048 for a 2048-bit modulus; the cast
        // to short caps it at 32767.
        super(true, (short) parameters.getModulus().bitLength());
        keyType = 6;
        setParameters(parameters);
    }

    @Override
    public void setParameters(CipherParameters params) {
        // Params not of type RSAPrivateCrtKeyParameters fail this first cast with
        // ClassCastException before any buffer changes.
        exponentP.setValue(((RSAPrivateCrtKeyParameters) params).getP());
        exponentQ.setValue(((RSAPrivateCrtKeyParameters) params).getQ());
        crtDP.setValue(((RSAPrivateCrtKeyParameters) params).getDP());
        crtDQ.setValue(((RSAPrivateCrtKeyParameters) params).getDQ());
        crtQInv.setValue(((RSAPrivateCrtKeyParameters) params).getQInv());
    }

    @Override
    public void writeFrame(byte[] ramBuffer, short offset, short length) throws StatusWordException {
        // Each write method loads exactly one component: writeFrame p, sendFrame q, encodeBlock
        // dP, decodeBlock dQ and storeBlock qInv. The read methods below follow the same order.
        exponentP.copyIn(ramBuffer, offset, length);
    }

    @Override
    public void sendFrame(byte[] ramBuffer, short offset, short length) throws StatusWordException {
        exponentQ.copyIn(ramBuffer, offset, length);
    }

    @Override
    public void encodeBlock(byte[] ramBuffer, short offset, short length) throws StatusWordException {
        crtDP.copyIn(ramBuffer, offset, length);
    }

    @Override
    public void decodeBlock(byte[] ramBuffer, short offset, short length) throws StatusWordException {
        crtDQ.copyIn(ramBuffer, offset, length);
    }

    @Override
    public void storeBlock(byte[] ramBuffer, short offset, short length) throws StatusWordException {
        crtQInv.copyIn(ramBuffer, offset, length);
    }

    @Override
    public short readLength(byte[] dstBuffer, short offset) {
        return exponentP.copyTo(dstBuffer, offset);
    }

    @Override
    public short readStatus(byte[] dstBuffer, short offset) {
        return exponentQ.copyTo(dstBuffer, offset);
    }

    @Override
    public short readOffset2(byte[] dstBuffer, short offset) {
        return crtDP.copyTo(dstBuffer, offset);
    }

    @Override
    public short readCount(byte[] dstBuffer, short offset) {
        return crtDQ.copyTo(dstBuffer, offset);
    }

    @Override
    public short readFlags(byte[] dstBuffer, short offset) {
        return crtQInv.copyTo(dstBuffer, offset);
    }

    @Override
    public void reset() {
        super.reset();

        exponentP.clear();
        exponentQ.clear();
        crtDP.clear();
        crtDQ.clear();
        crtQInv.clear();
    }

    /**
     * Returns true when all the parameters of the key have been set, false otherwise
     *
     * @return boolean - complete
     */
    @Override
    public boolean isReady() {
        // Only the five buffers are checked, so a key loaded piecemeal stays unusable until every
        // write method has been called.
        return exponentP.isInitialized() && exponentQ.isInitialized() && crtDP.isInitialized() && crtDQ.isInitialized() && crtQInv.isInitialized();
    }

    /**
     * Returns CipherParameters for the key after all the parameters are inserted.
     * Throws StatusWordException with status 2 when it fails to do so.
     *
     * @return key CipherParameters
     */
    @Override
    public CipherParameters createParameters() {
        if (!isReady()) {
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        }
        // The modulus is p times q, e.g. p = 11 and q = 13 give 143. The public and private
        // exponents are passed as null, as neither is stored here.
        return new RSAPrivateCrtKeyParameters(
                exponentP.getValue().multiply(exponentQ.getValue()),
                null,
                null,
                exponentP.getValue(),
                exponentQ.getValue(),
                crtDP.getValue(),
                crtDQ.getValue(),
                crtQInv.getValue());
    }
}
