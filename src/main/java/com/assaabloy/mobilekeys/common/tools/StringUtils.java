/*
 * Null-tolerant string helpers: an emptiness test, literal (non-regex) replacement of every
 * occurrence, and removal of whitespace. replace and deleteWhitespace both use isEmpty to hand
 * null or empty input back unchanged.
 */
package com.assaabloy.mobilekeys.common.tools;

/**
 * Simple string utility methods.
 */
public class StringUtils {

    /**
     * Represents a failed index search.
     */
    public static final int INDEX_NOT_FOUND = -1;

    /**
     * <p>Checks if a String is empty ("") or null.</p>
     * <p/>
     * <pre>
     * StringUtils.isEmpty(null)      = true
     * StringUtils.isEmpty("")        = true
     * StringUtils.isEmpty(" ")       = false
     * StringUtils.isEmpty("bob")     = false
     * StringUtils.isEmpty("  bob  ") = false
     * </pre>
     *
     * @param str the String to check, may be null
     * @return <code>true</code> if the String is empty or null
     */
    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }

    /**
     * <p>Replaces all occurrences of a String within another String.</p>
     * <p/>
     * <p>A <code>null</code> reference passed to this method is a no-op.</p>
     * <p/>
     * <pre>
     * StringUtils.replace(null, *, *)        = null
     * StringUtils.replace("", *, *)          = ""
     * StringUtils.replace("any", null, *)    = "any"
     * StringUtils.replace("any", *, null)    = "any"
     * StringUtils.replace("any", "", *)      = "any"
     * StringUtils.replace("aba", "a", null)  = "aba"
     * StringUtils.replace("aba", "a", "")    = "b"
     * StringUtils.replace("aba", "a", "z")   = "zbz"
     * </pre>
     *
     * @param text         text to search and replace in, may be null
     * @param searchString the String to search for, may be null
     * @param replacement  the String to replace it with, may be null
     * @return the text with any replacements processed,
     *         <code>null</code> if null String input
     */
    public static String replace(String text, String searchString, String replacement) {
        // There is nothing to do for empty text, an empty search string or a null replacement, so
        // the same instance is returned.
        if (isEmpty(text) || isEmpty(searchString) || replacement == null) {
            return text;
        }
        int start = 0;
        int end = text.indexOf(searchString, start);
        // With no match the original instance comes back without a new string being built.
        if (end == INDEX_NOT_FOUND) {
            return text;
        }
        int replLength = searchString.length();
        // For "a" replaced by "xyz" the increase is 2 per match and the capacity becomes the text
        // length plus 32; a shorter replacement clamps to 0. More than 16 growing matches simply
        // let the StringBuilder expand.
        int increase = replacement.length() - replLength;
        increase = (increase < 0 ? 0 : increase);
        // initial capacity leaves room for 16 growing replacements
        increase *= 16;
        StringBuilder buf = new StringBuilder(text.length() + increase);
        // Each pass copies the text between the previous match end and the next match, then the
        // replacement, and the search resumes after the match, so matches never overlap. For
        // "aba", "a", "z": append "" and "z", start becomes 1; append "b" and "z", start becomes
        // 3; then the empty tail, giving "zbz".
        while (end != INDEX_NOT_FOUND) {
            buf.append(text.substring(start, end)).append(replacement);
            start = end + replLength;
            end = text.indexOf(searchString, start);
        }
        buf.append(text.substring(start));
        return buf.toString();
    }

    /**
     * <p>Deletes all whitespaces from a String as defined by
     * {@link Character#isWhitespace(char)}.</p>
     * <p/>
     * <pre>
     * StringUtils.deleteWhitespace(null)         = null
     * StringUtils.deleteWhitespace("")           = ""
     * StringUtils.deleteWhitespace("abc")        = "abc"
     * StringUtils.deleteWhitespace("   ab  c  ") = "abc"
     * </pre>
     *
     * @param str the String to delete whitespace from, may be null
     * @return the String without whitespaces, <code>null</code> if null String input
     */
    public static String deleteWhitespace(String str) {
        if (isEmpty(str)) {
            return str;
        }
        // Non-whitespace chars are packed to the front of chs, with count as the next free slot.
        int sz = str.length();
        char[] chs = new char[sz];
        int count = 0;
        for (int i = 0; i < sz; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                chs[count++] = str.charAt(i);
            }
        }
        // If nothing was removed, the input instance is returned instead of a copy.
        if (count == sz) {
            return str;
        }
        return new String(chs, 0, count);
    }
}
