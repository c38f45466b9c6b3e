/*
 * Holds a DES or AES secret key in a KeyBuffer picked by key type. It moves the key bytes in and
 * out of caller arrays and turns the key into Bouncy Castle key parameters or a matching block
 * cipher engine. The constructor fixes keyType, keyLength and the buffer. setParameters or
 * writeResponse then fill the key, and createParameters and createEngine refuse to run until the
 * buffer reports itself initialized.
 */
package app.crypto;

import java.security.SecureRandom;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Symmetric DES or AES key whose bytes are kept in a cipher core; also
 * creates the matching Bouncy Castle block cipher engine.
 */
public class BlockCipherSpec extends BaseCipherSpec implements
		 ApduProcessor, BlockWriter {

	public KeyBuffer engine;

	/**
	 * Types 1 and 13 share one KeyBuffer kind, 2 and 14 share another, and 3 and 15 share a third;
	 * any other type leaves engine null.
	 */
	public BlockCipherSpec(byte type, short keyLength) {
		this.keyLength = keyLength;
		this.keyType = type;
		// DES types 1, 2, 3 and AES types 13, 14, 15 share the storage kind
		switch (type) {
		case 1:
		case 13:
			engine = new KeyBuffer((byte) 1);
			break;
		case 2:
		case 14:
			engine = new KeyBuffer((byte) 2);
			break;
		case 3:
		case 15:
			engine = new KeyBuffer((byte) 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void reset() {
		engine.clear();
	}

	@Override
	public void writeResponse(byte[] container, short offset)
			throws StatusWordException, NullPointerException,
			ArrayIndexOutOfBoundsException {
		// keyLength is in bits, so a 128-bit key copies 128 / 8 = 16 bytes from container,
		// starting at offset.
		engine.copyIn(container, offset, (short) (keyLength / 8));
	}

	public void processBlocks(byte[] output, short outoff, short blocks)
			throws StatusWordException, NullPointerException,
			ArrayIndexOutOfBoundsException {

		engine.copyIn(output, outoff, blocks);
	}

	@Override
	public byte readResponse(byte[] output, short outoff) {
		return (byte) engine.copyTo(output, outoff);
	}

	@Override
	public void setParameters(CipherParameters parameters) {
		engine.setBytes(((KeyParameter) parameters).getKey());
	}

	@Override
	public CipherParameters createParameters() throws StatusWordException {
		if (!engine.isInitialized())
			StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
		return new KeyParameter(engine.getBytes((byte) 1));
	}

	public BlockCipher createEngine() throws StatusWordException {

		if (!engine.isInitialized())
			StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);

		BlockCipher result = null;
		// Types 13 to 15 always give AES. Types 1 to 3 choose by keyLength: 64 bits gives single
		// DES, 128 or 192 gives DESede, and any other length returns null.
		switch (keyType) {
		case 15:
		case 14:
		case 13:
			result = new AESEngine();
			break;
		case 3:
		case 2:
		case 1:
			if (keyLength == 64) { // DES single key
				result = new DESEngine();
			}
			if (keyLength == 128 || keyLength == 192) { // DESede key
				result = new DESedeEngine();
			}
		default:
			break;

		}
		return result;
	}

	@Override
	public boolean isReady() {
		return engine.isInitialized();
	}

	@Override
	public KeyGenerationParameters generateKeyParameters(SecureRandom random) {
		return null;
	}

}
