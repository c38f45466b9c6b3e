/*
 * Builds byte sequences in an in-memory buffer, including tag-length-value records with
 * BER/DER-style lengths. Each write returns the same instance so calls can be chained, and
 * toByteArray returns everything written so far. Lengths use a single byte up to 127. Above that,
 * or when a minimum octet count is requested, they use a marker byte followed by the length
 * octets.
 */
package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

public class FluentOutputStream {

    private static final int BITS_IN_BYTE = 8;
    private static final int DER_LENGTH_BYTE_ENCODING = 0x80;
    private static final int ONE_BYTE_MAX_LENGTH = 127;
    private ByteArrayOutputStream output;

    public FluentOutputStream() {
        this.output = new ByteArrayOutputStream();
    }

    public FluentOutputStream write(byte[] bytes) {
        output.write(bytes, 0, bytes.length);
        return this;
    }
    
    public FluentOutputStream write(byte data) {
        output.write(data);
        return this;
    }
    
    public FluentOutputStream writeTlv(byte[] tag, byte[] value) {
        // Writes the tag bytes as given, then the encoded length of value, then the value itself.
        // A 3-byte value gives the tag, 0x03, and then the three bytes.
        return write(tag).writeLength(value.length).write(value);
    }
    
    public FluentOutputStream writeTlv(int tag, byte[] value) {
        // The int tag becomes its big-endian bytes with leading zeros dropped. So 0x5F20 is
        // written as 5F 20 and 0x06 as the single byte 06, while tag 0 writes no tag bytes at all.
        return writeTlv(ByteUtils.trimLeadingZeros(ByteUtils.intToByteArray(tag)), value);
    }

    public FluentOutputStream writeLength(int length) {
        writeLength(length, 0);
        return this;
    }

    /**
     * Writes the encoding of the length of the value in TLV format.
     * 
     * The length of the value inside a TLV container is given by the encoding rules:
     *     * value.length <= 127: 1 byte holding the value.length.
     *     * value.length > 127: N+1 bytes. 
     *        The first byte is 0x80 combined with N, the number of bytes needed to store the length.
     *        The next N bytes represent the length in bytes.
     * 
     * @param length       the unencoded length to be written
     * @param minLengthOctetLength prepend leading zeros to achieve this length, defaults to 0. If needed, this minimum
     *                             is increased to fit the actual length. Used when the "long form" of extra length
     *                             octets needs to be used to encode lengths of 127 or lower.
     * @return             the invoked class to be used with "fluent" usage
     */
    public FluentOutputStream writeLength(int length, int minLengthOctetLength) {
        if ((length > ONE_BYTE_MAX_LENGTH) || (minLengthOctetLength > 0)) {
            // scratch holds the bytes above the lowest one. Each loop turn adds one octet while
            // bits remain or while the requested minimum has not been reached.
            int scratch = length >>> BITS_IN_BYTE;
            int lengthOctetsNeeded = 1;
            // Example: length 300 (0x012C) leaves scratch at 1, so two octets are needed and the
            // output is 82 01 2C. Length 5 with a minimum of 2 writes 82 00 05.
            while (scratch != 0 || lengthOctetsNeeded < minLengthOctetLength) {
                lengthOctetsNeeded++;
                scratch >>>= BITS_IN_BYTE;
            }
            
            write((byte) (lengthOctetsNeeded | DER_LENGTH_BYTE_ENCODING));
            // Writes the length octets most significant first. The byte cast keeps only the low
            // eight bits of each shifted value.
            for (int i = (lengthOctetsNeeded - 1) * BITS_IN_BYTE ; i >= 0 ; i = i - BITS_IN_BYTE) {
                write((byte) (length >> i));
            }
        } else {
            // Short form: one byte holds lengths 0 through 127.
            write((byte) length);
        }

        return this;
    }
    
    public byte[] toByteArray() {
        return output.toByteArray();
    }
    
    public int size() {
        return output.size();
    }

}
