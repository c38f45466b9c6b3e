/*
 * Maps 0 and 0x80 to 0x7ff onto a ring of 1921 compact positions, 0 to 1920, and back, so any
 * shifted compact value returns a character of the same set.
 */
package app.util;

public final class ElevenBitZone extends Zone {
    private static final int ELEVEN_BIT_OFFSET = 0x7f;
    private static final int ELEVEN_BIT_LIMIT = 0x800;
    private static final int ELEVEN_BIT_RANGE = ELEVEN_BIT_LIMIT - ELEVEN_BIT_OFFSET;

    @Override
    public int rangeSize() {
        return ELEVEN_BIT_RANGE;
    }

    @Override
    public int toCompact(int codePoint) {
        if (codePoint == 0)
            return 0;
        assert codePoint - ELEVEN_BIT_OFFSET > 0 :
            "A compacted codepoint is always expected to be > 0";
        return codePoint - ELEVEN_BIT_OFFSET; // justify it from the starting point of the zone
    }

    @Override
    public int fromCompact(int compact) {
        int relativeCodePoint = compact % ELEVEN_BIT_RANGE;
        // A remainder of zero stands for code point 0, not 0x7f; a negative remainder, such as -1
        // from shifting a zero back by one, becomes 1920 and then 0x7ff.
        if (relativeCodePoint == 0) {
            return 0;
        }
        int codePoint = (relativeCodePoint < 0 ? (relativeCodePoint + ELEVEN_BIT_RANGE) : relativeCodePoint) + ELEVEN_BIT_OFFSET;
        assert codePoint >= ELEVEN_BIT_OFFSET : "An expanded 11-bit code point should be greater than " + ELEVEN_BIT_OFFSET;
        return codePoint;
    }

    @Override
    public boolean contains(int codePoint) {
        return
            codePoint >= 0 &&
            (codePoint <= 0 || codePoint >= 0x80) &&
            codePoint < ELEVEN_BIT_LIMIT;
    }
}
