/*
 * Produces a sequence of HMAC-SHA1 values, one per call, with the key fixed at construction. Each
 * value is computed over the current counter encoded as eight big-endian bytes. The counter is the
 * only state that changes, so successive calls give values in counter order starting from the
 * initial counter.
 */
package com.assaabloy.seos.access.util;

import java.nio.ByteBuffer;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Calculates HMAC-SHA1 values over a big-endian counter, as used by HOTP.
 */
public class HotpMac {

    private static final int LONG_BYTE_ARRAY_LENGTH = 8;
    private static final int HMAC_LENGTH = 20; //SHA1 Length

    private final HMac hMac;
    private long counter;

    /**
     * A HOTP MAC calculator, based on BouncyCastle.
     * @param HOTPkey The HOTP key (used as the HMAC-SHA1 key)
     * @param counter Initial counter of the generator.
     */
    public HotpMac (final byte[] HOTPkey, final long counter) {
        this.counter = counter;
        hMac = new HMac(new SHA1Digest());
        hMac.init(new KeyParameter(HOTPkey));
    }

    /**
     * Calculates the next hmac. Increments the counter.
     * @return the calculated HMAC
     */
    public byte[] calculateNextHmac() {
        final byte[] hmac = new byte[HMAC_LENGTH];
        // Clears any partial input so each value covers only this counter.
        hMac.reset();

        // Counter 1 is encoded as 00 00 00 00 00 00 00 01.
        final byte[] counterBeBytes = ByteBuffer.allocate(LONG_BYTE_ARRAY_LENGTH).putLong(counter).array();
        hMac.update(counterBeBytes, 0, LONG_BYTE_ARRAY_LENGTH);
        hMac.doFinal(hmac, 0);
        counter++; // incremented only after the HMAC has been calculated
        return hmac;
    }

}
