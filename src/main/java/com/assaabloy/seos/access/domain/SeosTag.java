package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.HexUtils;

/**
 * A one or two byte BER-TLV tag as used by SEOS objects.
 *
 * <p>This class is immutable.</p>
 */
public final class SeosTag {

    private static final int CONSTRUCTED_BIT = 0x20;
    private static final int TAG_NUMBER_FILTER = 0x1F;
    private static final int TWO_BYTE_TAG_NUMBER_FILTER = 0x7F;

    private final int tag;

    public SeosTag(int tag) {
        this.tag = tag;
    }

    /**
     * @return the tag value, one or two bytes.
     */
    public int tag() {
        return tag;
    }

    private boolean isTwoByteTag() {
        return tag > 0xFF;
    }

    /**
     * @return the tag number, without class and constructed bits.
     */
    public int tagNumber() {
        return isTwoByteTag() ? tag & TWO_BYTE_TAG_NUMBER_FILTER : tag & TAG_NUMBER_FILTER;
    }

    /**
     * @return the tag value with the constructed bit cleared.
     */
    public int tagClearConstructed() {
        return isTwoByteTag() ? tag & ~(CONSTRUCTED_BIT << 8) : tag & ~CONSTRUCTED_BIT;
    }

    /**
     * @return the encoded tag with the constructed bit cleared.
     */
    public byte[] tagDataClearedConstructed() {
        return encode(tagClearConstructed());
    }

    /**
     * The proprietary tag range (primitive DF30 - DF7F and constructed FF30 - FF7F) is reserved for internal use.
     *
     * @return true if this tag is in the reserved range.
     */
    public boolean isInSeosReservedRange() {
        int cleared = tagClearConstructed();
        return cleared >= 0xDF30 && cleared <= 0xDF7F;
    }

    public byte[] toBytes() {
        return encode(tag);
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    private static byte[] encode(int value) {
        if (value > 0xFF) {
            return new byte[]{(byte) (value >> 8), (byte) value};
        }
        return new byte[]{(byte) value};
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SeosTag)) {
            return false;
        }
        return tag == ((SeosTag) other).tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }

    @Override
    public String toString() {
        return "SeosTag{" + toHexString() + '}';
    }
}
