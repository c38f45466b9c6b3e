/*
 * Holds the four random and seed byte arrays produced during authentication, and rejects null or
 * empty inputs with a SeosException at construction. Each array is copied on the way in and again
 * on every getter, so neither the caller's originals nor any returned array can change the stored
 * values.
 */
package app.crypto;

import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

public class AuthNonces {
    private final byte[] ifdRandom;
    private final byte[] iccRandom;
    private final byte[] ifdSeed;
    private final byte[] iccSeed;

    public AuthNonces(byte[] randomIfd, byte[] randomIcc, byte[] ifdSeed, byte[] iccSeed) {
        requireNonEmpty("randomIfd", randomIfd);
        requireNonEmpty("randomIcc", randomIcc);
        requireNonEmpty("", ifdSeed);
        requireNonEmpty("", iccSeed);

        this.ifdRandom = Arrays.copyOf(randomIfd, randomIfd.length);
        this.iccRandom = Arrays.copyOf(randomIcc, randomIcc.length);
        this.ifdSeed = Arrays.copyOf(ifdSeed, ifdSeed.length);
        this.iccSeed = Arrays.copyOf(iccSeed, iccSeed.length);
    }

    public byte[] getRandomIfd() {
        return Arrays.copyOf(this.ifdRandom, this.ifdRandom.length);
    }

    public byte[] getRandomIcc() {
        return Arrays.copyOf(this.iccRandom, this.iccRandom.length);
    }

    public byte[] getIfdSeed() {
        return Arrays.copyOf(this.ifdSeed, this.ifdSeed.length);
    }

    public byte[] getIccSeed() {
        return Arrays.copyOf(this.iccSeed, this.iccSeed.length);
    }

    /**
     * Throws when data is null or zero-length, and puts the given name at the start of the
     * exception message.
     */
    private static void requireNonEmpty(String name, byte[] data) {
        if (data == null || data.length == 0) {
            throw new SeosException(name + " generated during authentication is empty");
        }
    }
}
