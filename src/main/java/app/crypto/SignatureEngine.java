/*
 * Wraps a Bouncy Castle Signer chosen by an algorithm code: RSA with a digest, ISO 9796-2 RSA, or
 * ECDSA with SHA-1 or SHA-256. writeField must run first; it checks the key and initializes the
 * signer for signing or for verifying. readBytes then feeds data, and transform or verify finishes
 * the operation and resets the signer. Code -47 sets finished, which makes transform and verify
 * refuse and requires signWithLength, recoverMessage and verifyBuffered instead, with
 * recoverMessage leaving the signature in buffer for verifyBuffered.
 */
package app.crypto;

import java.lang.reflect.Field;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.SignerWithRecovery;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.bouncycastle.crypto.signers.RSADigestSigner;

public class SignatureEngine extends CipherChannel {

	public Signer signer;
	public ChannelState key;
	public byte algorithm;
	public boolean initialized;
	public boolean finished;
	public byte[] buffer;

	public SignatureEngine(byte algorithm) {
		this.algorithm = algorithm;
		finished = false;
		switch (algorithm) {
		case 10:
			signer = new RSADigestSigner(new SHA1Digest());
			break;
		case 11:
			signer = new RSADigestSigner(new MD5Digest());
			break;
		case 13:
			signer = new RSADigestSigner(new RIPEMD160Digest());
			break;
		// signature with message recovery
		case -47:
			signer = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest());
			// finished marks message-recovery mode; code 9 builds the same signer but stays in
			// plain sign and verify mode.
			finished = true;
			break;
		case 9:
			signer = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest());
			break;
		case 12:
			signer = new ISO9796d2Signer(new RSAEngine(), new RIPEMD160Digest());
			break;
		case 17:
			signer = new DSADigestSigner(new ECDSASigner(), new SHA1Digest());
			break;
		case 24:
			signer = new DSADigestSigner(new ECDSASigner(), new SHA256Digest());
			break;
		default:
			StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
		}
	}

	@Override
	public void writeField(ChannelState field, byte step)
			throws StatusWordException {
		// check keys
		if (field == null)
			StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
		if (!field.isReady()) // is not initialized
			StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
		if (!(field instanceof KeyMaterial)) // is not usable
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
		// init signer
		signer.init(step == 1, ((KeyMaterial) field)
				.createParameters());
		// set accepted key
		key = field;
		// A step of 1 initializes the signer for signing and any other step for verifying; key is
		// kept so readLength and signWithLength can read its size later.
		initialized = true;
	}

	@Override
	public void writeData(ChannelState key, byte parameterEncryption,
			byte[] content, short offset, short length)
			throws StatusWordException {
		// Always rejects with ILLEGAL_VALUE; data reaches the signer through readBytes and the
		// signing, verifying and recovery methods instead.
		StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
	}

	@Override
	public short readLength() throws StatusWordException {
		if (!initialized)
			StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);
		if (!key.isReady())
			StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);

		// Converts the key size from bits to bytes, so a 1024-bit RSA key gives 1024 >> 3 = 128.
		// For ECDSA the multiply binds before the shift, so a 256-bit key gives (512 >> 3) + 8 =
		// 72. Other codes, including -47, return 0.
		switch (algorithm) {
		case 9:
		case 12:
			return (short) (key.getState() >> 3);
		case 13:
		case 11:
		case 10:
			return (short) (key.getState() >> 3);
		case 17:
		case 24:
			return (short) ((2 * key.getState() >> 3) + 8);
		default:
			return 0;
		}

	}

	@Override
	public byte readFlag() {
		return algorithm;
	}

	@Override
	public void readBytes(byte[] parameter, short offset, short length)
			throws StatusWordException {
		if (!initialized)
			StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);
		// Only accumulates data; the next finishing call includes it in its signature or check.
		signer.update(parameter, offset, length);
	}

	@Override
	public short transform(byte[] text, short start, short length,
			byte[] target, short offset) throws StatusWordException {
		if (finished)
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
		if (!initialized)
			StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);

		signer.update(text, start, length);
		try {
			byte[] signed = signer.generateSignature();
			ByteArrayUtils.copyRange(signed, (short) 0, target, offset,
					(short) signed.length);
			return (short) (signed.length);
		} catch (CryptoException exc) {
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
		} catch (DataLengthException exc) {
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
		} finally {
			// Reset runs on success and on failure alike, so data from readBytes and this call
			// never carries into the next signature.
			signer.reset();
		}
		return -1;

	}

	@Override
	public boolean verify(byte[] text, short start, short length,
			byte[] signedBase, short offset, short signedLength)
			throws StatusWordException {
		if (finished)
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
		if (!initialized)
			StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);

		// do the verification
		signer.update(text, start, length);
		// verifySignature takes a whole array, so the signedLength bytes at offset are first
		// copied into an array of exactly that size.
		byte[] signed = new byte[signedLength];
		ByteArrayUtils.copyRange(signedBase, offset, signed, (short) 0,
				signedLength);
		boolean verified = signer.verifySignature(signed);
		signer.reset();
		return verified;
	}

	public short signWithLength(byte[] input, short offset, short len, byte[] output,
			short outOff, short[] rep, short flag) throws StatusWordException {

		if (!finished)
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
		if (!initialized)
			StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);

		signer.update(input, offset, len);
		try {
			byte[] sig = signer.generateSignature();
			ByteArrayUtils.copyRange(sig, (short) 0, output, outOff,
					(short) sig.length);
			int keylen = key.getState();
			// Reads the signer's messageLength field through reflection; if the field is missing
			// or unreadable, the exception falls to the generic catch and becomes ILLEGAL_USE.
			Field f = signer.getClass().getDeclaredField("messageLength");
			f.setAccessible(true);
			int dataLen = f.getInt(signer);

			// maxlen is in bits: the 20-byte SHA-1 digest plus the message, plus 4 + 16 bits,
			// minus the key size. If it is positive, the message length is cut by ceil(maxlen / 8)
			// bytes. With a 1024-bit key and 120 bytes, 1140 - 1024 = 116 bits, so 15 bytes come
			// off and 105 is reported; with 50 bytes, maxlen is negative and 50 is reported.
			int maxlen = (20 + dataLen) * 8 + 4 + 8 * 2 - keylen;
			if (maxlen > 0) {
				int outlen = dataLen - (((maxlen + 8 - 1) / 8));
				dataLen = outlen;
			}
			// rep[flag] receives the computed message length, while the return value is the
			// signature length.
			rep[flag] = (short) dataLen;

			return (short) sig.length;
		} catch (CryptoException exc) {
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
		} catch (DataLengthException exc) {
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
		} catch (Exception exc) {
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
		} finally {
			signer.reset();
		}
		return -1;
	}

	public short recoverMessage(byte[] input, short offset, short len)
			throws StatusWordException {
		if (!finished)
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
		if (!initialized)
			StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);

		// The copy stays in buffer after this call, because verifyBuffered checks against it.
		buffer = CardBuffers.newByteArray(len, (byte) 1);
		ByteArrayUtils.copyRange(input, offset, buffer, (short) 0, len);
		try {
			((SignerWithRecovery) signer).updateWithRecoveredMessage(buffer);
			// Returns the length of the message recovered from the signature; any failure,
			// including a signer that cannot be cast to SignerWithRecovery, becomes ILLEGAL_VALUE.
			return (short) ((SignerWithRecovery) signer).getRecoveredMessage().length;
		} catch (Exception vmex) {
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
			return -1;
		}
	}

	public boolean verifyBuffered(byte[] input, short offset, short len)
			throws StatusWordException {
		if (!finished)
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
		if (buffer == null)
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);// must call
																	// recover
																	// msg first
		if (!initialized)
			StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);

		signer.update(input, offset, len);
		// buffer is not cleared here, so a repeat call checks against the same stored signature
		// again.
		boolean verified = signer.verifySignature(buffer);
		signer.reset();
		return verified;
	}

	public void signUnsupported(byte[] chunk, short offset, short length,
			byte[] output, short outOffset, short parameterEncryption) throws StatusWordException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public short verifyUnsupported(byte[] chunk, short offset, short length,
			byte[] output, short outOffset) throws StatusWordException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
