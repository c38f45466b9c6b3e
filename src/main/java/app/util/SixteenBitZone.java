/*
 * Maps the 16-bit values 0x800 to 0xffff onto compact values 0 to 63487 and back, wrapping
 * out-of-range compact values with a non-negative modulo.
 */
package app.util;

public final class SixteenBitZone extends Zone {
    private static final int SIXTEEN_BIT_OFFSET = 0x800;
    private static final int SIXTEEN_BIT_LIMIT = 0x1_0000;
    private static final int SIXTEEN_BIT_RANGE = SIXTEEN_BIT_LIMIT - SIXTEEN_BIT_OFFSET;

    private static int positiveModulo(int value, int modulus) {
        int result = value % modulus;
        return result < 0 ? result + modulus : result;
    }

    @Override
    public int rangeSize() {
        return SIXTEEN_BIT_RANGE;
    }

    @Override
    public int toCompact(int codePoint) {
        return codePoint - SIXTEEN_BIT_OFFSET;
    }

    @Override
    public int fromCompact(int compact) {
        // Any int, even a negative one, yields 0 to 63487; for example -1 becomes 63487 and then
        // 0xffff. The ring includes the surrogate range 0xd800 to 0xdfff.
        int relativeCodePoint = positiveModulo(compact, SIXTEEN_BIT_RANGE);
        int codePoint = relativeCodePoint + SIXTEEN_BIT_OFFSET;
        return codePoint;
    }

    @Override
    public boolean contains(int codePoint) {
        return
            codePoint >= SIXTEEN_BIT_OFFSET &&
                codePoint < SIXTEEN_BIT_LIMIT;
    }
}
