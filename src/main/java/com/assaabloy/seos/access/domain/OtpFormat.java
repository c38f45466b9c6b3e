/*
 * Describes how an OTP is presented, encoded as a single byte: 0 for a raw hash, or the digit
 * count from 6 to 9 for a decimal number.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.DataValidator;

/**
 * How an OTP value is presented: raw hash or a number of digits.
 */
public final class OtpFormat {

    static final int MIN_FORMAT_SIZE = 6;
    static final int MAX_FORMAT_SIZE = 9;

    public enum Type {
        RAW,
        DIGITS
    }

    private final byte[] encoded;
    private final Type type;

    private OtpFormat(Type type, byte size) {
        this.type = type;
        // The type is kept beside the byte, so callers can read it without decoding.
        this.encoded = new byte[]{size};
    }

    public static OtpFormat rawHash() {
        return new OtpFormat(Type.RAW, (byte) 0x00);
    }

    public static OtpFormat formatted(int numberOfDigits) {
        // Counts outside 6 to 9 are rejected before anything is encoded.
        DataValidator.between(numberOfDigits, MIN_FORMAT_SIZE, MAX_FORMAT_SIZE, "size");
        return new OtpFormat(Type.DIGITS, (byte) numberOfDigits);
    }

    byte[] encoded() {
        return ArrayUtils.copy(encoded);
    }

    public Type type() {
        return type;
    }
}
