package app.crypto;

/**
 * An extended cipher set, combining a command set and data cipher functionality.
 *
 */
public interface ExtendedCipher extends PublicKey, DataCipher {

	public void processBlock(byte[] input, short outOffset, short count) throws StatusWordException;

	public short verifyBlock(byte[] buffer, short offset) throws StatusWordException;
}
