/*
 * Reads from an in-memory byte array and treats any short read or short skip as an error. This
 * lets a parser take fixed-size fields in sequence without checking counts. Every call advances
 * one shared position, and available reports how many bytes remain before reads start to throw.
 */
package com.assaabloy.seos.access.util;

import java.io.ByteArrayInputStream;

/**
 * Wraps a ByteArrayInputStream and throws ArrayIndexOutOfBoundsException when a read
 * or skip cannot be fully satisfied from the underlying array.
 */
public class StrictByteArrayInputStream {

    private final ByteArrayInputStream input;

    /**
     * Creates a stream resembling and internally using a ByteArrayInputStream.
     * @param bytes as valid data for the byte array
     */
    public StrictByteArrayInputStream(byte[] bytes) {
        this(new ByteArrayInputStream(bytes));
    }

    private StrictByteArrayInputStream(ByteArrayInputStream base) {
        this.input = base;
    }

    /**
     * Reads exactly the requested number of bytes or throws
     * @param byteCount how many bytes to read
     * @return byte array with the bytes read
     */
    public byte[] read(int byteCount) {
        final byte[] result = new byte[byteCount];
        // ByteArrayInputStream returns -1 at the end, or fewer bytes than requested near the end,
        // and both cases fall below byteCount and throw. The bytes that were available are still
        // consumed before the exception.
        final int read = input.read(result, 0, result.length);
        if (read < byteCount) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return result;
    }

    /**
     * Read single byte
     * @return byte read or throws on invalid read
     */
    public int read() {
        final int read = input.read();
        // Returns the byte as a value from 0 to 255, not as a signed byte.
        if (read == -1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return read;
    }

    /**
     * @param byteCount how many bytes to skip
     * @return this stream for chaining
     */
    public StrictByteArrayInputStream skip(long byteCount) {
        // ByteArrayInputStream skips at most the remaining bytes, so a skip past the end moves the
        // position to the end and then throws.
        final long skipped = input.skip(byteCount);
        if (skipped != byteCount) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return this;
    }

    public int available() {
        return input.available();
    }

}
