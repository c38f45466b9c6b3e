package app.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAValidationParameters;

/**
 * DsaKey holds the prime, subprime and generator of a DSA key and converts
 * them to and from Bouncy Castle parameter objects.
 */
public class DsaKey extends BaseCipherSpec implements DataCipher {
    
    public KeyBuffer prime;
    public KeyBuffer subprime;
    public KeyBuffer generator;
    
    public boolean isPrivate; // Passed as the private flag of the created key parameters.
    
    public DsaKey(byte keyType, short keyLength){
        super();
        
        prime = new KeyBuffer();
        subprime =  new KeyBuffer();
        generator = new KeyBuffer();
        
        this.keyLength = keyLength;
        this.keyType = keyType;
    }
    
    public DsaKey(DSAKeyParameters keyParams){
        this(keyParams.isPrivate() ? (byte) 8 : (byte) 7, (short) keyParams.getParameters().getP().bitLength());
        
        isPrivate = keyParams.isPrivate();
        setParameters(keyParams);
    }

    /**
     * setParameters() copies the prime, subprime and generator of the given
     * DSA key parameters into the channel.
     * @param params Parameters to use for this channel.
     */
    @Override
    public void setParameters( CipherParameters params ) {
        prime.setValue(((DSAKeyParameters) params).getParameters().getP());
        subprime.setValue(((DSAKeyParameters) params).getParameters().getQ());
        generator.setValue(((DSAKeyParameters) params).getParameters().getG());
    }

    /**
     * Clears the stored prime, subprime and generator values.
     */
    @Override
    public void reset() {
        prime.clear();
        subprime.clear();
        generator.clear();
    }

    /**
     * isReady() will test if the object is presently defined to the extent
     * necessary to perform channel tasks.
     * @return True if the channel is defined; false otherwise.
     */
    @Override
    public boolean isReady() {
        return prime.isInitialized() && subprime.isInitialized() && generator.isInitialized(); 
    }

    /**
     * <p>
     * encryptBlock() has defined behavior within the DsaKey channel, and
     * represent the storage of the prime value.
     * @param src Buffer containing data to be stored.
     * @param offset Offset within buffer to start storing data.
     * @param length Length to store within the buffer. 
     * @throws app.crypto.StatusWordException
     */
    @Override
    public void encryptBlock( byte[] src, short offset, short length ) throws StatusWordException {
        prime.copyIn(src, offset, length);
    }

    /**
     * <p>
     * decryptBlock() has defined behavior within the DsaKey channel, and
     * represent the storage of the subprime value.
     * @param src Buffer containing data to be stored.
     * @param offset Offset within buffer to start storing data.
     * @param length Length to store within the buffer. 
     */
    @Override
    public void decryptBlock(byte[] src, short offset, short length) throws StatusWordException {
        subprime.copyIn(src, offset, length);
    }

    /**
     * <p>
     * computeMac() has defined behavior within the DsaKey channel, and
     * represent the storage of the generator value.
     * @param src Buffer containing data to be stored.
     * @param offset Offset within buffer to start storing data.
     * @param length Length to store within the buffer. 
     */
    @Override
    public void computeMac(byte[] src, short offset, short length) throws StatusWordException {
        generator.copyIn(src, offset, length);
    }

    /**
     * checkMac() has defined behavior within the DsaKey channel, and
     * represents the return of the prime value. 
     * @param dst Location in which the prime's value is to be written.
     * @param offset Offset in the destination at which the prime is written.
     * @return The number of bytes copied into the destination array.
     */
    @Override
    public short checkMac(byte[] dst, short offset) {
        return prime.copyTo( dst, offset );
    }

    /**
     * wrapKey() has defined behavior within the DsaKey channel, which is to 
     * return the subprime value. 
     * @param dst Location in which the subprime's value is to be written.
     * @param offset Offset in the destination at which the subprime is written.
     * @return The number of bytes copied into the destination array.
     */
    @Override
    public short wrapKey(byte[] dst, short offset) {
        return subprime.copyTo( dst, offset );
    }

    /**
     * unwrapKey() has defined behavior within the DsaKey channel, which is to 
     * return the generator value.
     * @param dst Location in which the generator's value is to be written.
     * @param offset Offset in the destination at which the generator is written.
     * @return The number of bytes copied into the destination array.
     */
    @Override
    public short unwrapKey(byte[] dst, short offset) {
        return generator.copyTo( dst, offset );
    }

    /**
     * Reads out the complete contents of the DSA channel as a 
     * CipherParameters object. Failure to define all three parameters will 
     * result in an exception.
     * @return The CipherParameters equivalent of the channel.
     */
    @Override
    public CipherParameters createParameters() {
        if(!isReady())
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        return new DSAKeyParameters(isPrivate, new DSAParameters(prime.getValue(), subprime.getValue(), generator.getValue()));
    }
    
    @Override
    public KeyGenerationParameters generateKeyParameters(SecureRandom rand){
        if(isReady()){
            return new DSAKeyGenerationParameters(rand, new DSAParameters(prime.getValue(), subprime.getValue(), generator.getValue()));
        } else {
            return generateStandardParameters(keyLength, rand);
        }
    }
    
    /**
     * Returns fixed DSA parameters for key generation.
     * @param keyLength Length of the key in bits: 512, 768 or 1024
     * @param rand Random source for the key generation parameters
     * @return The key generation parameters for the given length.
     */
    public static KeyGenerationParameters generateStandardParameters(short keyLength, SecureRandom rand) {
        BigInteger prime = null;
        BigInteger subPrime = null;
        BigInteger generator = null;
        BigInteger seed = null;
        int counter = 0;
        
        switch(keyLength){
            case 512: {
                counter = 123;
                prime = new BigInteger("fca682ce8e12caba26efccf7110e526db078b05edecbcd1eb4a208f3ae1617ae01f35b91a47e6df63413c5e12ed0899bcd132acd50d99151bdc43ee737592e17", 16);
                subPrime = new BigInteger("962eddcc369cba8ebb260ee6b6a126d9346e38c5", 16);
                generator = new BigInteger("678471b27a9cf44ee91a49c5147db1a9aaf244f05a434d6486931d2d14271b9e35030b71fd73da179069b32e2935630e1c2062354d0da20a6c416e50be794ca4", 16);
                seed = new BigInteger("b869c82b35d70e1b1ff91b28e37a62ecdc34409b", 16);
                break; }
            case 768: {
                counter = 263;
                prime = new BigInteger("e9e642599d355f37c97ffd3567120b8e25c9cd43e927b3a9670fbec5d890141922d2c3b3ad2480093799869d1e846aab49fab0ad26d2ce6a22219d470bce7d777d4a21fbe9c270b57f607002f3cef8393694cf45ee3688c11a8c56ab127a3daf", 16);
                subPrime = new BigInteger("9cdbd84c9f1ac2f38d0f80f42ab952e7338bf511", 16);
                generator = new BigInteger("30470ad5a005fb14ce2d9dcd87e38bc7d1b1c5facbaecbe95f190aa7a31d23c4dbbcbe06174544401a5b2c020965d8c2bd2171d3668445771f74ba084d2029d83c1c158547f3a9f1a2715be23d51ae4d3e5a1f6a7064f316933a346d3f529252", 16);
                seed = new BigInteger("77d0f8c4dad15eb8c4f2f8d6726cefd96d5bb399", 16);
                break; }
            case 1024: {
                counter = 92;
                prime = new BigInteger("fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c7", 16);
                subPrime = new BigInteger("9760508f15230bccb292b982a2eb840bf0581cf5", 16);
                generator = new BigInteger("f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a", 16);
                seed = new BigInteger("8d5155894229d5e689ee01e6018a237e2cae64cd", 16);
                break; }
            default: {
                StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
                break; }
        }
        
        return new DSAKeyGenerationParameters(rand, new DSAParameters(prime, subPrime, generator, 
                new DSAValidationParameters(seed.toByteArray(), counter)));
    }
}
