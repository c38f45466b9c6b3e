package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.DataValidator;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * <p>The SeosHotp base tag is 0xDF47</p>
 *
 * <p>SeosHotp is written by supplying a counter value and an initial shared secret (1-64 bytes)</p>
 *
 * <p>Or it is read from the SEOS, in which case it holds the HMAC.</p>
 */
public final class SeosHotp extends WritableSeosObjectBase {

    /**
     * The HOTP tag, 0xDF47
     */
    public static final SeosTag HOTP_TAG = new SeosTag(0xDF47);
    private static final int FOUR_LOWER_BITS_FILTER = 0xf;
    private static final int EIGHT_BITS_FILTER = 0xff;
    private static final int EXPECTED_MAC_LENGTH = 20;

    private static final int BYTES_IN_LONG = 8;
    private static final int SHARED_SECRET_MIN_LENGTH = 1;
    private static final int SHARED_SECRET_MAX_LENGTH = 64;

    // Used to keep track if the current state is GET (a hash is present) or PUT (the shared secret and counter is set)
    private Mode mode;

    enum Mode {
        /**
         * If the SeosHotp was constructed from a byte[] representation, the object contains a HMAC hash, extracted from a SEOS.
         */
        GET,
        /**
         * If the SeosHotp was constructed with a counter and shared secret, they can be written to a SEOS.
         */
        PUT
    }

    /**
     * Constructor to be used when writing a shared secret and counter to a SEOS.
     *
     * @param counter non-negative counter value.
     * @param sharedSecret 1-64 byte long HOTP shared secret.
     */
    public SeosHotp(long counter, byte[] sharedSecret) {
        super(HOTP_TAG, encodeData(counter, sharedSecret), false, AmrObjectPriority.RESERVED_TAGS_PRIORITY);
        mode = Mode.PUT;
    }

    // Package-private: creates an object holding an HMAC read from a SEOS, which can't be written back
    SeosHotp(byte[] seosData) {
        super(HOTP_TAG, seosData, false, AmrObjectPriority.RESERVED_TAGS_PRIORITY);
        DataValidator.length(seosData, EXPECTED_MAC_LENGTH, "Seos HOTP HMAC");
        mode = Mode.GET;
    }

    /**
     * Since this class supports both the usage as a GETTER and a SETTER for HOTP interactions, writing a
     * SeosHotp read from a SEOS doesn't make sense, as its seosData only contains a HMAC.
     *
     * Therefore {@code writeEmpty} will throw an IllegalStateException for a SeosHotp read from a SEOS.
     * {@see SeosHotp#format(int)}
     */
    @Override
    public boolean writeEmpty() {
        if( this.mode == Mode.GET ) {
            throw new IllegalStateException("SeosHotp not correctly initialized. You can't write a " +
                    "SeosHotp read from Seos, counter and shared secret required");
        }
        return super.writeEmpty();
    }

    /**
     * Method for returning the actual One Time Passwords value the SeosHotp contains.
     * Since the hmac is stored in SeosHotp seos data, we take its last 4 bits as the offset value.
     * Using this value, the 31 bit big-endian hmac portion of seosData is parsed.
     *
     * The parsed hmac segment is truncated using the preferred number of digits (giving 10^digits records).
     *
     * @param digits the number of digits in the encoded code, a common selection being between 6 and 8 digits.
     * @return String- the current value of the HMAC Hash, correctly formatted with leading zeros if fewer digits than specified.
     */
    public String format(int digits) {
        if (this.mode == Mode.PUT) {
            throw new IllegalStateException("Hash not initialized, SeosHotp needs to be read from Seos to contain a valid OTP");
        }
        byte[] hmac = Arrays.copyOf(this.seosData(), this.seosData().length);

        byte portionOffset = (byte) (hmac[hmac.length-1] & FOUR_LOWER_BITS_FILTER);

        /* Take the 4 bytes starting at the offset, dropping the most significant bit of the first one
        (so the value is never negative), and concatenate them big-endian */
        int decimal_value = ((hmac[portionOffset] & 0x7f) << 24)
                            | ((hmac[portionOffset + 1] & EIGHT_BITS_FILTER) << 16)
                            | ((hmac[portionOffset + 2] & EIGHT_BITS_FILTER) << 8)
                            | (hmac[portionOffset + 3] & EIGHT_BITS_FILTER);

        int truncated_decimal_value = (int)((decimal_value)%Math.pow(10, digits)); // truncation according to digits parameter

        return asString(digits, truncated_decimal_value);
    }

    /**
     * Helper function to get string value of an integer with a forced length (using leading zeros)
     * @param digits minimum length of the result
     * @param truncated_decimal_value the value to format
     * @return the value as a string, padded with leading zeros
     */
    static String asString(int digits, int truncated_decimal_value) {
        StringBuilder truncatedHmacString = new StringBuilder(Integer.toString(truncated_decimal_value));
        while (truncatedHmacString.length() < digits) {
            truncatedHmacString.insert(0, "0");
        }
        return truncatedHmacString.toString();
    }

    /**
     * Packs the counter and the shared secret into a byte array
     * @param counter non-negative counter value, written as 8 bytes.
     * @param sharedSecret 1-64 byte long shared secret.
     * @return The two entities, expressed as concatenated bytes.
     */
    private static byte[] encodeData(long counter, byte[] sharedSecret) {
        DataValidator.length(sharedSecret, SHARED_SECRET_MIN_LENGTH, SHARED_SECRET_MAX_LENGTH, "sharedSecret");
        DataValidator.notNegative(counter, "counter");

        ByteBuffer buffer = ByteBuffer.allocate(sharedSecret.length + BYTES_IN_LONG);
        buffer.putLong(counter);
        buffer.put(sharedSecret);
        return buffer.array();
    }

    static class Parser implements com.assaabloy.seos.access.domain.Parsable<SeosHotp> {
        @Override
        public SeosHotp parse(SeosTag tag, SeosTag dataTag, byte[] data) {
            return new SeosHotp(data);
        }

        @Override
        public boolean canParse(SeosTag tag, SeosTag dataTag, byte[] data) {
            return tag.equals(HOTP_TAG);
        }
    }


}
