package app.crypto;

/**
 * Wrapper for a byte array that acts as a {@link ByteEncodable} object.
 */
public class BinaryData implements ByteEncodable
{
  private byte[] bytes;

  public BinaryData(byte[] bytes)
  {
    this.bytes = bytes;
  }

  @Override
  public byte[] toBytes()
  {
    return bytes;
  }
}
