/*
 * Contract for moving bytes and short values in and out of a channel. Five write methods take a
 * source array, offset and length, and three take short values. Five read methods fill a
 * destination from an offset and return a short, and readStatus takes no buffer. Only writeFlag
 * declares no StatusWordException.
 */
package app.crypto;

public interface ApduIoHandler{

    void writeData(byte[] src, short offset, short length)
            throws StatusWordException;

    void writeShort(short value)
            throws StatusWordException;

    void writeThreeShorts(short a, short b, short c)
            throws StatusWordException;

    void writeBlock(byte[] src, short offset, short length)
            throws StatusWordException;

    void writeChunk(byte[] src, short offset, short length)
            throws StatusWordException;

    void writeFrame(byte[] src, short offset, short length)
            throws StatusWordException;

    void writeRecord(byte[] src, short offset, short length)
            throws StatusWordException;

    void writeFlag(short flag);

    short readLength(byte[] dst, short offset)
            throws StatusWordException;

    short readFrame(byte[] dst, short offset)
            throws StatusWordException;

    short readBlock(byte[] dst, short offset)
            throws StatusWordException;

    short readChunk(byte[] dst, short offset)
            throws StatusWordException;

    short readRecord(byte[] dst, short offset)
            throws StatusWordException;

    short readStatus()
            throws StatusWordException;
}
