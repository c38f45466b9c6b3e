package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.internal.util.HexUtils;

/**
 * An ISO 7816-4 status word, SW1 SW2.
 *
 * <p>{@link #BYTES_REMAINING} equals any 61xx status word; SW2 then tells how many bytes remain.</p>
 */
public final class StatusWord {

    private static final int SW1_BYTES_REMAINING = 0x61;

    public static final StatusWord NO_ERROR = new StatusWord(0x90, 0x00);
    public static final StatusWord BYTES_REMAINING = new StatusWord(SW1_BYTES_REMAINING, 0x00);
    public static final StatusWord WRONG_LENGTH = new StatusWord(0x67, 0x00);
    public static final StatusWord FILE_NOT_FOUND = new StatusWord(0x6A, 0x82);
    public static final StatusWord UNKNOWN = new StatusWord(0x6F, 0x00);

    private final int sw1;
    private final int sw2;

    private StatusWord(int sw1, int sw2) {
        this.sw1 = sw1 & 0xFF;
        this.sw2 = sw2 & 0xFF;
    }

    /**
     * @param statusWord two bytes, SW1 SW2.
     * @return the status word; 9000 is {@link #NO_ERROR} itself, as callers compare it by identity.
     */
    public static StatusWord parse(byte[] statusWord) {
        if (statusWord == null || statusWord.length != 2) {
            throw new IllegalArgumentException("Status word must be two bytes");
        }
        StatusWord parsed = new StatusWord(statusWord[0], statusWord[1]);
        return NO_ERROR.equals(parsed) ? NO_ERROR : parsed;
    }

    public byte[] toBytes() {
        return new byte[]{(byte) sw1, (byte) sw2};
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    /**
     * @return SW2, the number of bytes remaining for a 61xx status word.
     */
    public byte bytesRemaining() {
        return (byte) sw2;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StatusWord)) {
            return false;
        }
        StatusWord that = (StatusWord) other;
        return sw1 == that.sw1 && (sw1 == SW1_BYTES_REMAINING || sw2 == that.sw2);
    }

    @Override
    public int hashCode() {
        return sw1 == SW1_BYTES_REMAINING ? sw1 : (sw1 << 8) | sw2;
    }

    @Override
    public String toString() {
        return "StatusWord{" + toHexString() + '}';
    }
}
