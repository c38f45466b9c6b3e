/*
 * Declares the block encryption, decryption, MAC and key-wrapping operations of a data cipher.
 * Each works on a caller's byte array at a short offset and may fail with StatusWordException.
 */
package app.crypto;

/**
 * A data cipher interface.
 */
public interface DataCipher {

	public void encryptBlock(byte[] input, short inOffset, short count) throws StatusWordException;
	
	public void decryptBlock(byte[] input, short inOffset, short count) throws StatusWordException;

	public void computeMac(byte[] output, short outOffset, short count) throws StatusWordException;
	
	public short checkMac(byte[] input, short outOffset) throws StatusWordException;
	
	public short unwrapKey(byte[] input, short outOffset) throws StatusWordException;
	
	public short wrapKey(byte[] inout, short length) throws StatusWordException;
}
