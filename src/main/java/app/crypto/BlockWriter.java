/*
 * Extends ChannelState with writing a response of given length and reading one at an offset.
 */
package app.crypto;

public interface BlockWriter extends ChannelState
{
    public void writeResponse(byte[] data, short length) throws StatusWordException, NullPointerException, ArrayIndexOutOfBoundsException;
    public byte readResponse(byte[] data, short offset) throws StatusWordException;
}
