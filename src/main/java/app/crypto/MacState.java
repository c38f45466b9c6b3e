/*
 * Adds sending a byte range and reading a short at an offset to KeyMaterial and ApduIoHandler.
 */
package app.crypto;

public interface MacState extends KeyMaterial, ApduIoHandler
{
	void sendBytes(byte[] data, short offset, short length) throws StatusWordException;
	short readShort(byte[] data, short offset) throws StatusWordException;
}
