package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ArrayUtils;

/**
 * OTP counter value read from Seos.
 */
public class OtpCounter implements SeosObject {
    static final SeosTag OTP_COUNTER_NESTED_TAG = new SeosTag(0x80);

    private final byte[] raw;

    OtpCounter(byte[] rawValue) {
        this.raw = ArrayUtils.copy(rawValue);
    }

    @Override
    public SeosTag seosTag() {
        return OTP_COUNTER_NESTED_TAG;
    }

    @Override
    public byte[] seosData() {
        return ArrayUtils.copy(raw);
    }

    /**
     * @return the counter, read as an unsigned big-endian number.
     */
    public long counter() {
        long counter = 0;
        for (byte b : raw) {
            counter = (counter << 8) | (b & 0xFF);
        }
        return counter;
    }

    static class Parser implements Parsable<OtpCounter> {

        @Override public OtpCounter parse(SeosTag tag, SeosTag nestedTag, byte[] value) {
            return new OtpCounter(value);
        }

        @Override public boolean canParse(SeosTag tag, SeosTag nestedTag, byte[] value) {
            return tag.equals(Otp.OTP_TAG) && nestedTag.equals(OTP_COUNTER_NESTED_TAG);
        }
    }
}
