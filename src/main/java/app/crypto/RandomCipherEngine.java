/*
 * Supplies random bytes from a SHA-1 digest-based generator. updateData fills a buffer range with
 * output, and finalizeData feeds a buffer range back in as seed material.
 */
package app.crypto;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;
import org.bouncycastle.crypto.prng.RandomGenerator;

public class RandomCipherEngine extends CipherEngine {

    public RandomGenerator generator;

    public RandomCipherEngine() {
        generator = new DigestRandomGenerator(new SHA1Digest());
    }

    @Override
    public void updateData(byte[] buffer, short off, short len) throws StatusWordException {
        generator.nextBytes(buffer, off, len);
    }

    @Override
    public void finalizeData(byte[] buffer, short off, short len) { // Data-seeded
        // The range is copied into its own array because addSeedMaterial takes a whole array.
        byte[] random = CardBuffers.newByteArray(len, (byte) 1);
        ByteArrayUtils.copyRange(buffer, (short) off, random, (short) 0, len);
        generator.addSeedMaterial(random);
    }
}
