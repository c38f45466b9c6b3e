package app.crypto;

public interface BlockWriter extends ChunkChannel
{
    public void sendChunk(byte[] data, short length) throws StatusWordException, NullPointerException, ArrayIndexOutOfBoundsException;
    public byte receiveByte(byte[] data, short offset) throws StatusWordException;
}
