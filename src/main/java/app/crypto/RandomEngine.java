package app.crypto;

import java.security.SecureRandom;

/**
 * The RandomEngine class creates a convenient interface to SecureRandom. 
 */
public class RandomEngine extends CipherEngine {
    
    private SecureRandom random;
    
    public RandomEngine(){
        super();
        
        random = new SecureRandom();
    }
    
    /**
     * Generates random data using Java's {@link SecureRandom} generator.
     * 
     * @param dstBlock Buffer for placing the output of the processing
     * @param dstOffset Location in the buffer at which generated data should be placed.
     * @param dstLength Length of data to be placed in the specified buffer. 
     * @throws StatusWordException
     */
    @Override
    public void updateData(byte[] dstBlock, short dstOffset, short dstLength) throws StatusWordException {
        byte[] rng = new byte[dstLength];
        
        random.nextBytes(rng);
        for(int i=0, j=dstOffset; i<dstLength; i++, j++)
            dstBlock[j] = rng[i];
    }

    /**
     * Re-seeds the random number generator, using seed data provided by the
     * caller.
     * @param seedData Buffer holding the seed data
     * @param seedOffset Location in the seed data at which re-seeding should begin
     * @param seedLength Number of bytes to read in from the seed data
     */
    @Override
    public void finalizeData(byte[] seedData, short seedOffset, short seedLength) {
        byte[] seed = new byte[(short) seedLength];
        
        // Copy the seed bytes out of the caller's buffer
        for(int i=0,j=seedOffset; i<seedLength; i++, j++)
            seed[i] = seedData[j];
        
        random.setSeed(seed);
    }
}
