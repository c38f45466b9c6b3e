/*
 * Hashes data with one Bouncy Castle digest picked by an algorithm code in the constructor.
 * Callers feed chunks through updateBlock, then call transformBlock with the last chunk to get the
 * hash, or call finishBlock to drop what was fed so far.
 */
package app.crypto;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

public class DigestChannel extends BlockChannel {

    private Digest digest;
    private byte algorithm;
    
    public DigestChannel(byte algorithm){
        super();
        
        this.algorithm = algorithm;
        
        // Codes 1 to 4 select SHA-1, MD5, RIPEMD-160 and SHA-256; any other code goes to
        // STATUS_NO_SUCH_ALGORITHM.
        switch(algorithm){
            case 1: {
                digest = new SHA1Digest();
                break; }
            case 2: {
                digest = new MD5Digest();
                break; }
            case 3: {
                digest = new RIPEMD160Digest();
                break; }
            case 4: {
                digest = new SHA256Digest();
                break; }
            default: {
                StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
                break; }
        }
    }
    
    @Override
    public byte readKind(){
        return algorithm;
    }
    
    @Override
    public byte readSize(){
        // The byte cast holds because the largest size here is 32, for SHA-256; SHA-1 gives 20.
        return (byte) digest.getDigestSize();
    }
    
    @Override
    public short transformBlock(byte[] srcBuffer, short srcOffset, short srcLength, byte[] dstBlock, short dstOffset) {
        // Push the data to the engine
        digest.update(srcBuffer, srcOffset, srcLength);
        // doFinal writes the hash at dstOffset, returns its length and resets the digest, so
        // dstBlock needs readSize() free bytes there.
        return (short) digest.doFinal(dstBlock, dstOffset);
    }

    @Override
    public void updateBlock(byte[] dstBlock, short offset, short length) {
         digest.update(dstBlock, offset, length);
    }
    
    @Override
    public void finishBlock() {
        digest.reset();
    }
}
