package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.DataValidator;

import java.util.Arrays;

/**
 * OTP value read from Seos, either a raw hash or formatted digits.
 */
public class OtpValue implements SeosObject {
    static final SeosTag OTP_VALUE_NESTED_TAG = new SeosTag(0x8F);

    private static final int FOUR_LOWER_BITS_FILTER = 0xF;
    private static final int EIGHT_BITS_FILTER = 0xFF;

    private static final int EXPECTED_MAC_LENGTH = 20;

    private final byte[] raw;

    private final OtpFormat format;

    OtpValue(byte[] rawValue) {
        this.raw = ArrayUtils.copy(rawValue);
        if(rawValue.length == EXPECTED_MAC_LENGTH) {
            this.format = OtpFormat.rawHash();
        } else {
            this.format = OtpFormat.formatted(rawValue.length);
        }
    }

    @Override
    public SeosTag seosTag() {
        return OTP_VALUE_NESTED_TAG;
    }

    @Override
    public byte[] seosData() {
        return ArrayUtils.copy(this.raw);
    }

    public OtpFormat format() {
        return format;
    }

    public String formatted() {
        if(this.format.type() != OtpFormat.Type.DIGITS) {
            throw new IllegalStateException("Value from Seos is not correctly formatted, OtpFormat: " +
                    format);
        }
        StringBuilder hotpBuilder = new StringBuilder();
        for (byte numeric : this.raw) {
            hotpBuilder.append(numeric);
        }
        return hotpBuilder.toString();
    }

    public byte[] raw() {
        if(this.format.type() != OtpFormat.Type.RAW) {
            throw new IllegalStateException("Value from Seos is not raw, OtpFormat: " + format);
        }
        return ArrayUtils.copy(this.raw);
    }

    /**
     * The value from OtpFormat {@code RAW} must be formatted in order to present a
     * human readable key to use for login.
     *
     * @param numberOfDigits number of digits, between 6 and 9
     * @return a formatted 6-9 digit long string with the OTP value
     */
    public String rawFormatted(int numberOfDigits) {
        if(this.format.type() != OtpFormat.Type.RAW) {
            throw new IllegalStateException("Value from Seos is not raw, OtpFormat: " + format);
        }
        DataValidator.between(numberOfDigits, OtpFormat.MIN_FORMAT_SIZE, OtpFormat.MAX_FORMAT_SIZE, "size");
        byte[] truncatedRawMessageCopy = Arrays.copyOf(this.raw, this.raw.length);
        int offset = truncatedRawMessageCopy[truncatedRawMessageCopy.length - 1] & FOUR_LOWER_BITS_FILTER;
        int otpVal = ((truncatedRawMessageCopy[offset] & 0x7f) << 24) | ((truncatedRawMessageCopy[offset + 1] & 0xff) << 16) |
                ((truncatedRawMessageCopy[offset + 2] & 0xff) << 8) | (truncatedRawMessageCopy[offset + 3] & EIGHT_BITS_FILTER);
        return asString(numberOfDigits, (int) (otpVal % Math.pow(10, numberOfDigits)));
    }

    /**
     * Formats an integer to a digit number filling the most leading digits with 0.
     * @param width size of the final string
     * @param otpVal value of integer to present as digits
     * @return the formatted string
     */
    private static String asString(int width, int otpVal) {
        StringBuilder value = new StringBuilder(Integer.toString(otpVal));
        while (value.length() < width) {
            value.insert(0, "0");
        }
        return value.toString();
    }

    static class Parser implements Parsable<OtpValue> {

        @Override public OtpValue parse(SeosTag tag, SeosTag nestedTag, byte[] value) {
            return new OtpValue(value);
        }

        @Override public boolean canParse(SeosTag tag, SeosTag nestedTag, byte[] value) {
            return tag.equals(Otp.OTP_TAG) && nestedTag.equals(OTP_VALUE_NESTED_TAG);
        }
    }
}
