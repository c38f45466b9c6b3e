package app.crypto;

import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;

/**
 * Builds RSA, DSA and EC key pairs with the Bouncy Castle key pair
 * generators.
 */

public final class KeyPairBuilder {

	public byte keyType;
	public short keySize;
	public PublicKey publicKey;
	public KeyMaterial privateKey;
	public AsymmetricCipherKeyPairGenerator keyPairGenerator;
	public KeyGenerationParameters keyGenParams;
	public SecureRandom random = new SecureRandom();

	/**
	 * Generates a new key pair and stores it in the public and private key.
	 */

	public final void generateKeys() throws StatusWordException {

		initGenerator();
		ensureKeys();
		AsymmetricCipherKeyPair keyPair = keyPairGenerator.generateKeyPair();
		((KeyMaterial) publicKey).setParameters(keyPair.getPublic());
		((KeyMaterial) privateKey).setParameters(keyPair.getPrivate());
	}

	/**
	 * Creates a builder for the specified key pair type and size
	 * 
	 * @param keyType
	 *            : Type of keys
	 * @param keySize
	 *            : Size of keys in bits
	 * @throws StatusWordException
	 */

	public KeyPairBuilder(byte keyType, short keySize)
			throws StatusWordException {
		this.keyType = keyType;
		this.keySize = keySize;
		ensureKeys();
	}

	/**
	 * Creates a builder from given keys. The key pair type is derived from
	 * the keys that are present.
	 * 
	 * @throws StatusWordException
	 */
	public KeyPairBuilder(PublicKey pubkey, KeyMaterial privkey)
			throws StatusWordException {
		// null checks
		if (pubkey == null && privkey == null)
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
		if (pubkey != null && !(pubkey instanceof KeyMaterial)) {
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
		}

		this.publicKey = pubkey;
		if (this.publicKey != null)
			mapKeyType(this.publicKey.getFlags());

		if (privkey != null && !(privkey instanceof KeyMaterial)) {
			StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
		}
		this.privateKey = privkey;
		if (this.privateKey != null)
			mapKeyType(this.privateKey.getFlags());
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public KeyMaterial getPrivateKey() {
		return privateKey;
	}

	// derives the key pair type from the type of a single key
	private void mapKeyType(byte type) {
		switch (type) {
		case 4:
		case 5:
			keyType = 1;
			break;
		case 6:
			keyType = 2;
			break;
		case 7:
		case 8:
			keyType = 3;
			break;
		case 9:
		case 10:
			keyType = 4;
			break;
		case 11:
		case 12:
			keyType = 5;
			break;
		default:
			break;
		}
	}

	private void initGenerator() {
		// set key generation parameters from public key
		if (publicKey != null)
			keyGenParams = ((BaseCipherSpec) publicKey)
					.generateKeyParameters(random);

		// depending on type, init different generator
		switch (keyType) {
		case 1:
		case 2:
            if (keyGenParams == null) {
                keyGenParams = RsaKeyManager.newKeyGenParams(keySize, random);
            }
			keyPairGenerator = new RSAKeyPairGenerator();
			break;

		case 3:
			if (keySize < 512 || keySize > 1024 || (keySize % 64 != 0))
				StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
			if (keyGenParams == null)
				keyGenParams = DsaKey.generateStandardParameters(keySize, random);
			keyPairGenerator = new DSAKeyPairGenerator();
			break;

		case 4:
		case 5:
			if (keyGenParams == null) {
				keyGenParams = EcKeyParamsFactory.generateKeyParams(keyType,
						keySize, random);
			}
			keyPairGenerator = new ECKeyPairGenerator();
			break;
		default:
			StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
		}
		keyPairGenerator.init(keyGenParams);
	}

	private void ensureKeys() {
		// find proper key classes for creating instances
		int pubClass = 0;
		int privClass = 0;
		switch (keyType) {
		case 1:
			pubClass = 4;
			privClass = 5;
			break;
		case 2:
			pubClass = 4;
			privClass = 6;
			break;
		case 3:
			pubClass = 7;
			privClass = 8;
			break;
		case 4:
			pubClass = 9;
			privClass = 10;
			break;
		case 5:
			pubClass = 11;
			privClass = 12;
			break;
		default:
			StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
		}
		// handle public key
		if (publicKey != null && keySize == 0)
			keySize = publicKey.getState();
		if (publicKey == null)
			publicKey = (PublicKey) ParameterTable.createAlgorithm((byte) pubClass,
					keySize, false);
		// handle private key
		if (privateKey == null)
			privateKey = (KeyMaterial) ParameterTable.createAlgorithm((byte) privClass,
					keySize, false);
	}

}
