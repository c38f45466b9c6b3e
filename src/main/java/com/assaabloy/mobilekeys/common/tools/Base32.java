/*
 * Base32 of RFC 4648 (A-Z, 2-7) without padding: the encoding of invitation codes. Decoding ignores case, skips
 * the dashes that group a code's characters and drops the bits of a last incomplete byte.
 */
package com.assaabloy.mobilekeys.common.tools;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public final class Base32 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final int BITS_PER_CHAR = 5;
    private static final int BITS_PER_BYTE = 8;
    private static final int CHAR_MASK = 0x1F;

    private Base32() {
    }

    /**
     * Encodes bytes as Base32 characters, the last one padded with zero bits.
     * @param data the bytes to encode.
     * @return the encoded string.
     */
    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << BITS_PER_BYTE) | (b & 0xFF);
            bits += BITS_PER_BYTE;
            while (bits >= BITS_PER_CHAR) {
                bits -= BITS_PER_CHAR;
                sb.append(ALPHABET.charAt((buffer >> bits) & CHAR_MASK));
            }
        }
        if (bits > 0) {
            sb.append(ALPHABET.charAt((buffer << (BITS_PER_CHAR - bits)) & CHAR_MASK));
        }
        return sb.toString();
    }

    /**
     * Decodes Base32 characters to bytes.
     * @param encoded the Base32 string.
     * @return the decoded bytes.
     * @throws IllegalArgumentException on a character outside the alphabet other than a dash.
     */
    public static byte[] decode(String encoded) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (char c : encoded.toUpperCase(Locale.ROOT).toCharArray()) {
            if (c == '-') {
                continue;
            }
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                throw new IllegalArgumentException("Invalid Base32 character: " + c);
            }
            buffer = (buffer << BITS_PER_CHAR) | value;
            bits += BITS_PER_CHAR;
            if (bits >= BITS_PER_BYTE) {
                bits -= BITS_PER_BYTE;
                out.write((buffer >> bits) & 0xFF);
            }
        }
        return out.toByteArray();
    }
}
