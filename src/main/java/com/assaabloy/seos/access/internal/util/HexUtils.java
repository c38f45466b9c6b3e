/*
 * Converts byte arrays to uppercase hexadecimal strings and back, singly or in arrays. Encoding
 * maps each byte to two digits from a fixed table. Decoding strips whitespace, requires an even
 * digit count, and combines digit pairs into bytes, reporting the first bad character with its
 * index. Null or empty input gives an empty result rather than an error.
 */
package com.assaabloy.seos.access.internal.util;

public final class HexUtils {

    private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[ 0 ];
    private static final byte[][] EMPTY_ARRAY_OF_BYTE_ARRAYS = new byte[ 0 ][ 0 ];
    private static final String[] EMPTY_STRING_ARRAY = new String[ 0 ];

    private HexUtils() {
    }

    public static String toHex(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        final int l = data.length;
        // Each byte yields two output characters, so the array is twice the input length.
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the shift keeps sign extension out. Byte 0xA5 gives 'A' from the high
            // nibble and '5' from the low nibble.
            out[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS[0x0F & data[i]];
        }
        return new String(out);
    }

    public static String toHex(byte data) {
        return toHex(new byte[] { data });
    }

    public static byte[] toBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            // Null or empty input gives an empty array instead of throwing.
            return ArrayUtils.copy(EMPTY_BYTE_ARRAY);
        }

        // Whitespace is removed first, so "1F 40" decodes like "1F40", and the odd-length test
        // applies to the stripped digits.
        final char[] data = deleteWhitespace(hex).toCharArray();
        final int len = data.length;

        if ((len & 0x01) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }

        final byte[] out = new byte[len >> 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; j < len; i++) {
            // The high digit is shifted into the upper nibble and the low digit is ORed in.
            // Indexes in error messages refer to the stripped string, not the original.
            int f = toDigit(data[j], j) << 4;
            j++;
            f = f | toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    public static byte[][] toBytes(String[] hex) {
        if (hex == null || hex.length == 0) {
            // A null or empty input array gives an empty outer array. Each string is decoded
            // independently, and one bad string aborts the whole conversion.
            return ArrayUtils.copy(EMPTY_ARRAY_OF_BYTE_ARRAYS);
        }

        byte[][] result = new byte[hex.length][];
        for (int i = 0; i < hex.length; i++) {
            result[i] = toBytes(hex[i]);
        }
        return result;
    }

    public static String[] toHex(byte[][] bytes) {
        if (bytes == null || bytes.length == 0) {
            // Unlike toBytes(String[]), this returns the shared empty constant directly.
            return EMPTY_STRING_ARRAY;
        }

        String[] result = new String[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = toHex(bytes[i]);
        }
        return result;
    }

    private static int toDigit(char ch, int index) {
        // Character.digit accepts both letter cases, so "a5" and "A5" decode alike. It returns -1
        // for a non-hex character.
        final int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new IllegalArgumentException("Illegal hexadecimal character " + ch + " at index " + index);
        }
        return digit;
    }

    private static String deleteWhitespace(String input) {
        if (input == null || input.length() == 0) {
            return input;
        }

        final int sz = input.length();
        final char[] chs = new char[sz];
        int count = 0;
        for (int i = 0; i < sz; i++) {
            if (!Character.isWhitespace(input.charAt(i))) {
                chs[count++] = input.charAt(i);
            }
        }
        // Returns the original string when nothing was removed, which avoids building a new one.
        if (count == sz) {
            return input;
        }
        return new String(chs, 0, count);
    }
}
