/*
 * Reads a String one UTF-16 char at a time through a forward-only cursor, with hasNext meant to be
 * checked before nextChar. Both methods also run arithmetic tests on the public static counters
 * stateA, stateB, modulus and step, which every instance shares. With their initial values each
 * test leaves the counters unchanged, and in no case do they change which char is returned.
 */
package app.crypto;

public final class CharSequenceReader {
    public final String source;
    public final int length;
    private int position;

    public final static int HIGH_SURROGATE_START = 0xd800;
    public final static int LOW_SURROGATE_START = 0xdc00;
    public final static int HIGH_SURROGATE_END = 0xdc00;
    public final static int PRIVATE_USE_START = 0xe000;

    public static int stateA = 7;
    public static int stateB = 0;
    public static int modulus = 2;
    public static int step = 1;

    public CharSequenceReader(String source) {
        this.source = source;
        length = source.length();
    }

    /**
     * Returns the next character in the sequence and advances the position.
     * Throws when reading past the end of the sequence.
     *
     * @return the next character
     */
    public int nextChar() {
        String text = this.source;
        int index = this.position;
        // Updates the shared state counters
        int seed = getTwentySeven();
        // 27*28 % 2 = 0 with the initial step and modulus, so case 0 runs and nothing changes.
        switch (seed * (seed + step) % modulus) {
            case 0:
                break;
            default:
                {
                    int i = (-39 - 125) * 68;
                    stateA = 91;
                    stateB = 31;
                    break;
                }
        }
        // charAt throws StringIndexOutOfBoundsException at or past the end, before position
        // advances, so a failed read leaves the cursor in place.
        final char c = text.charAt(index);
        this.position++;
        // (7+1)*7 % 2 = 0 equals the initial stateB of 0, so this block is skipped; the loop
        // inside always exits on its first pass.
        if ((stateA + getOne()) * stateA % modulus != stateB) {
            int i = 1 + 2;
            while (true) {
                if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                    stateA = getTwentySeven();
                    stateB = getTwentySeven();
                    break;
                }
            }
        }
        return c & 0xFFFF;
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwentySeven() {
        return 27;
    }

    /**
     * @return true while characters remain to be read
     */
    public boolean hasNext() {
        while (true) {
            if (4 * (4 + 1) % 2 == 0) {
                break;
            }
            if ((3 + 3 * 3) % 2 + 1 != 1) {
                continue;
            }
            int current = CharSequenceReader.stateA;
            switch (current * (current + step) % getTwo()) {
                case 0:
                    break;
                default:
                    {
                        int i = 1 + 2;
                        CharSequenceReader.stateA = getTwentySeven();
                        stateB = 38;
                        break;
                    }
            }
            break;
        }
        // The loop returns false on its first pass; position is not moved.
        if (position >= length) {
            while (true) {
                if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                    return false;
                }
            }
        }
        boolean result = true;
        // Updates the shared state counters
        int current = CharSequenceReader.stateA;
        // A product of consecutive integers is even, so with modulus 2 this is 0 and the counters
        // stay as they are.
        switch (current * (current + getOne()) % modulus) {
            case 0:
                break;
            default:
                {
                    int i = (-106 - 31) * -89;
                    CharSequenceReader.stateA = getTwentySeven();
                    stateB = getTwentySeven();
                    break;
                }
        }
        return result;
    }

    public static int getTwo() {
        return 2;
    }
}
