/*
 * Holds an elliptic-curve public point, with the curve parameters kept by the EcKeyParamsFactory
 * base. The point lives in a KeyBuffer that is filled from Bouncy Castle parameters or from raw
 * chunks. createParameters turns the two back into ECPublicKeyParameters once both are complete.
 */
package app.crypto;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

public class EcPublicKeyHolder extends EcKeyParamsFactory implements SecureMessaging {

    public KeyBuffer keyBuffer;

    public EcPublicKeyHolder(byte mode, short defSize) {
        super(mode, defSize);
        keyBuffer = new KeyBuffer();
    }

    public EcPublicKeyHolder(ECPublicKeyParameters publicKey) {
        super(publicKey);
        keyBuffer = new KeyBuffer();
        setParameters(publicKey);
    }

    @Override
    public void setParameters(CipherParameters key) {
        // Stores Q in its encoded point form, which createParameters later decodes.
        keyBuffer.setBytes(((ECPublicKeyParameters) key).getQ().getEncoded());
    }

    @Override
    public void writeChunk2(byte[] buffer, short offset, short length) throws StatusWordException {
        keyBuffer.copyIn(buffer, offset, length);
    }

    @Override
    public short readChunk2(byte[] buffer, short offset) throws StatusWordException {
        return keyBuffer.copyTo(buffer, offset);
    }

    @Override
    public boolean isReady() {
        // Ready only when the base parameters are complete and a point has been stored.
        return isComplete() && keyBuffer.isInitialized();
    }

    @Override
    public void reset() {
        super.reset();
        // Zeroes the point and marks it uninitialised, so isReady is false until it is set again.
        keyBuffer.clear();
    }

    @Override
    public CipherParameters createParameters() {
        if (!isReady())
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);

        ECDomainParameters params = toDomainParameters();
        // Decodes a copy of the stored bytes against the curve from the base parameters.
        return new ECPublicKeyParameters(params.getCurve().decodePoint(keyBuffer.getBytes((byte) 1)), params);
    }
}
