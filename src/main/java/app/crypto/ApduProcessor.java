/*
 * Adds to ChannelState a response write into a buffer and a response read that returns one byte.
 */
package app.crypto;

public interface ApduProcessor extends ChannelState {
    void writeResponse(byte[] buffer, short offset)
            throws StatusWordException, NullPointerException, ArrayIndexOutOfBoundsException;
    byte readResponse(byte[] buffer, short offset) throws StatusWordException;
}
