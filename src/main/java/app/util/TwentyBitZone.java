/*
 * Maps code points 0x10000 to 0x10ffff, those beyond the 16-bit range, onto compact values 0 to
 * 0xfffff and back, wrapping any compact value into that range.
 */
package app.util;

public final class TwentyBitZone extends Zone {
    private static final int TWENTY_BIT_OFFSET = 0x1_0000;
    private static final int TWENTY_BIT_LIMIT = 0x11_0000;
    private static final int TWENTY_BIT_RANGE = TWENTY_BIT_LIMIT - TWENTY_BIT_OFFSET;

    @Override
    public int rangeSize() {
        return TWENTY_BIT_RANGE;
    }

    @Override
    public int toCompact(int codePoint) {
        assert codePoint >= TWENTY_BIT_OFFSET : "A pre-compacted codepoint should be greater than " + TWENTY_BIT_OFFSET;
        return codePoint - TWENTY_BIT_OFFSET;
    }

    @Override
    public int fromCompact(int compact) {
        int relativeCodePoint = compact % TWENTY_BIT_RANGE;
        // A negative remainder is lifted by the range, so compact -1 becomes 0xfffff and then
        // 0x10ffff.
        int codePoint = (relativeCodePoint < 0 ? (relativeCodePoint + TWENTY_BIT_RANGE) : relativeCodePoint) + TWENTY_BIT_OFFSET;
        return codePoint;
    }

    @Override
    public boolean contains(int codePoint) {
        return
            codePoint >= TWENTY_BIT_OFFSET &&
                codePoint < TWENTY_BIT_LIMIT;
    }
}
