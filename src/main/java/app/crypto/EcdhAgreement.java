package app.crypto;

import org.bouncycastle.crypto.BasicAgreement;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.agreement.ECDHCBasicAgreement;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * Computes an ECDH shared secret, hashed with SHA-1 unless raw output is
 * selected.
 */
public class EcdhAgreement extends ApduKind {
    private BasicAgreement agreement;
    private SHA1Digest digest;
    private byte type;
    
    private MacState key;
    private boolean rawOutput = false;
    
    public EcdhAgreement( byte type ) {
        super();
        
        this.type = type;
        
        switch(type){
            case 1: {
                agreement = new ECDHBasicAgreement();
                break; }
            case 2: {
                agreement = new ECDHCBasicAgreement();
                break; }
            case 3: {
                agreement = new ECDHBasicAgreement();
                rawOutput = true;
                break; }
            default: {
                StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
                break; }
        }
        
        digest = new SHA1Digest();
    }

    @Override
    public void applyTo(KeyMaterial keyData) throws StatusWordException {
        if(keyData == null)
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        
        if(!(keyData instanceof MacState))
            StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
        
        agreement.init(((MacState) keyData).createParameters());
        key = (MacState) keyData;
    }

    @Override
    public byte getKind() {
        return type;
    }

    
    /**
     * Takes the other party's encoded public point and generates a shared
     * secret using the Elliptic Curve Diffie-Hellman (ECDH) key agreement
     * algorithm with the stored private key.
     * @param srcData buffer holding the other party's encoded public point
     * @param srcOffset offset at which the encoded point begins
     * @param srcLength length of the encoded point
     * @param dstBlock block in which the result of the operation is stored
     * @param dstOffset offset in which the result of the block begins
     * @return the number of bytes written to the destination
     * @throws app.crypto.StatusWordException
     */
    @Override
    public short processBlock(byte[] srcData, short srcOffset, short srcLength, byte[] dstBlock, short dstOffset) throws StatusWordException {    
        // Copy out the other party's encoded public point
        byte[] rawKey = new byte[srcLength];
        ByteArrayUtils.copyRange(srcData, srcOffset, rawKey, (short) 0, srcLength);
        
        // Assemble the other party's public key
        ECPublicKeyParameters publicKey = new ECPublicKeyParameters(((ECPrivateKeyParameters) key.createParameters()).getParameters().getCurve().decodePoint(rawKey), ((ECPrivateKeyParameters) key.createParameters()).getParameters());
        byte[] secretBytes = BigIntegers.asUnsignedByteArray(agreement.getFieldSize(), agreement.calculateAgreement(publicKey));
        
        byte[] resultBuffer;
        
        if(!rawOutput){
            // Derive a SHA-1 value from the shared secret (default)
            resultBuffer = new byte[20];
            digest.update(secretBytes, 0, secretBytes.length);
            digest.doFinal(resultBuffer, 0);
        } else {
            // Return the raw shared secret
            resultBuffer = secretBytes;
        }
        
        // In both cases, copy the result into place
        ByteArrayUtils.copyRange(resultBuffer, (short) 0, dstBlock, dstOffset, (short) resultBuffer.length);
        
        return (short) resultBuffer.length;
    }
}
