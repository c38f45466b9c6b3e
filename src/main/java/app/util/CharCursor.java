package app.util;

public final class CharCursor {

    public final String text;
    public final int length;

    private int index;

    public CharCursor(String text) {
        this.text = text;
        this.length = text.length();
    }

    // Caution: might return half surrogates!
    public int nextChar() {
        // The JVM represents its strings internally as UTF-16. A char holds 16 bit, which is sufficient
        // to represent the characters of the Basic Multilingual Plane (BMP), but not all Unicode characters.
        // The others are represented by surrogates: two chars, a 'high' and a 'low' half.
        //
        // High surrogate:                   110110xxxxxxxxxx (0xd800-0xdbff)
        // Low surrogate:                    110111xxxxxxxxxx (0xdc00-0xdfff)
        //
        // Each half is returned on its own here.
        final char ch = text.charAt(index++);
        return ch & 0xffff;        
    }

    public boolean hasNext() {
        return index < length;
    }

    public static final int HIGH_SURROGATE_START = 0xd800;
    public static final int LOW_SURROGATE_START = 0xdc00;
    public static final int LOW_SURROGATE_MIN = LOW_SURROGATE_START;
    public static final int LOW_SURROGATE_END = 0xe000;
}
