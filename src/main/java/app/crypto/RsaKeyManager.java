/*
 * Holds an RSA key as two buffers, the modulus in decryptor and the exponent in encryptor, and
 * converts between them and BouncyCastle parameters. Callers fill the buffers either from an
 * RSAKeyParameters object or piecewise through writeTag (exponent) and writeOffset (modulus), and
 * read them back through readTag and readOffset. createParameters needs both buffers set, while
 * generateKeyParameters can reuse a stored public exponent.
 */
package app.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * RSA key holder managing modulus and exponent as KeyBuffer values.
 *
 */
public class RsaKeyManager extends BaseCipherSpec implements CipherEngine2, ApduExtendedProcessor {
    /**
     * Holds the exponent, public or private as isPrivate says; readTag copies it out and writeTag
     * fills it.
     */
    public KeyBuffer encryptor = new KeyBuffer();
    /**
     * Holds the modulus; readOffset copies it out and writeOffset fills it.
     */
    public KeyBuffer decryptor = new KeyBuffer();
    public boolean isPrivate;


    /**
     * Constructs a new key holder.
     *
     * @param isPrivate {@code true} for private keys
     * @param keyLength the key length in bits
     */
    public RsaKeyManager(boolean isPrivate, short keyLength) {
        this.isPrivate = isPrivate;
        this.keyLength = keyLength;
        // Key type code 5 marks a private key and 4 a public one.
        this.keyType = isPrivate ? (byte) 5 : (byte) 4;
    }

    /**
     * Constructs a new key holder from a BouncyCastle {@link RSAKeyParameters}.
     *
     * @param key the source key parameters
     */
    public RsaKeyManager(RSAKeyParameters key) {
        // The key length is the modulus bit length cast to short, so a 2048-bit modulus gives
        // 2048.
        this(key.isPrivate(), (short) key.getModulus().bitLength());
        setParameters(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameters(CipherParameters params) {
        decryptor.setValue(((RSAKeyParameters) params).getModulus());
        encryptor.setValue(((RSAKeyParameters) params).getExponent());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short readTag(byte[] buf, short offset) {
        return encryptor.copyTo(buf, offset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short readOffset(byte[] buf, short offset) {
        return decryptor.copyTo(buf, offset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTag(byte[] buf, short offset, short len) throws StatusWordException {
        encryptor.copyIn(buf, offset, len);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeOffset(byte[] buf, short offset, short len) throws StatusWordException {
        decryptor.copyIn(buf, offset, len);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        encryptor.clear();
        decryptor.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReady() {
        return encryptor.isInitialized() && decryptor.isInitialized();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CipherParameters createParameters() {
        if (!isReady()) {
            // If either buffer is unset, the uninitialized-key status is thrown before any
            // parameters are built.
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        }
        return new RSAKeyParameters(isPrivate, decryptor.getValue(), encryptor.getValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public KeyGenerationParameters generateKeyParameters(SecureRandom r) {
        // A private key or an unset exponent falls back to the default exponent; otherwise the
        // stored exponent becomes the public exponent, with certainty 80 in both cases.
        if (isPrivate || !encryptor.isInitialized()) return newKeyGenParams(keyLength, r);
        return new RSAKeyGenerationParameters(encryptor.getValue(), r, keyLength, 80);
    }

    public static KeyGenerationParameters newKeyGenParams(short keyLength, SecureRandom r) {
        // Hex 10001 is 65537, the common RSA public exponent.
        return new RSAKeyGenerationParameters(new BigInteger("10001", 16), r, keyLength, 80);
    }
}
