/*
 * Maps code points 1 to 0x7f onto compact values 0 to 126 and back, wrapping any compact value
 * modulo 127 so the result stays in that range.
 */
package app.util;

public final class SevenBitZone extends Zone {
    private static final int SEVEN_BIT_MIN = 1;
    private static final int SEVEN_BIT_LIMIT = 0x80;
    private static final int SEVEN_BIT_RANGE = SEVEN_BIT_LIMIT - SEVEN_BIT_MIN;

    @Override
    public int rangeSize() {
        return SEVEN_BIT_RANGE;
    }

    @Override
    public int toCompact(int codePoint) {
        return codePoint - SEVEN_BIT_MIN;
    }

    @Override
    public int fromCompact(int compact) {
        int relativeCodePoint = compact % SEVEN_BIT_RANGE;
        // Example: 'A' (65) is compact 64; adding 70 gives 134, which wraps to 7 and returns as 8.
        int codePoint = (relativeCodePoint < 0 ? (relativeCodePoint + SEVEN_BIT_RANGE) : relativeCodePoint) + SEVEN_BIT_MIN;
        assert codePoint > 0 : "An expanded codepoint is always expected to be > 0";
        return codePoint;
    }

    @Override
    public boolean contains(int codePoint) {
        return codePoint >= SEVEN_BIT_MIN && codePoint < SEVEN_BIT_LIMIT;
    }
}
