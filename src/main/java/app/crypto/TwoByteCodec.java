package app.crypto;

/**
 * Maps values onto the codepoint range from 0x80 to 0x7FF (and the special
 * value 0) and checks codepoints against that range.
 */
public final class TwoByteCodec extends CipherMode {
    private static final int OFFSET = 0x7f;
    private static final int LIMIT = 0x800;
    private static final int RANGE = LIMIT - OFFSET;

    @Override
    public int readIndex() {
        return RANGE;
    }

    @Override
    public int mixWord(int index) {
        int relative = index % RANGE;
        if (relative == 0) {
            return 0;
        }
        return (relative < 0 ? relative + RANGE : relative) + OFFSET;
    }

    @Override
    public int applyShift(int index) {
        if (index == 0) {
            return 0;
        }
        return index - OFFSET;
    }

    @Override
    public boolean isValid(int index) {
        return index == 0 || (index >= 0x80 && index < LIMIT);
    }
}
