/*
 * Thin wrapper around a KeyPairBuilder. One constructor creates it from a key type and size, the
 * other from an existing public and private key. finish asks it to generate keys, and getFirst and
 * getSecond return its public and private key.
 */
package app.crypto;

public final class ApduEnvelope {
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;

    private KeyPairBuilder keys;

    public final void finish()
            throws StatusWordException {
        keys.generateKeys();
    }

    public ApduEnvelope(byte keyType, short keySize)
            throws StatusWordException {
        keys = new KeyPairBuilder(keyType, keySize);
    }

    public ApduEnvelope(PublicKey publicData, KeyMaterial privateData)
            throws StatusWordException {
        keys = new KeyPairBuilder(publicData, privateData);
    }

    public PublicKey getFirst() {
        return keys.getPublicKey();
    }

    public KeyMaterial getSecond() {
        return keys.getPrivateKey();
    }
}
