package app.crypto;

/**
 * Holds the bytes and protection of an AKE key.
 */
public abstract class AkeKeyBase implements AkeKey {
    private final byte[] keyData;
    private final Protection protection;

    protected AkeKeyBase(byte[] keyData, Protection protection) {
        this.keyData = keyData.clone();
        this.protection = protection;
    }

    @Override
    public KeyType keyType() {
        return KeyType.DEFAULT;
    }

    @Override
    public Protection protection() {
        return protection;
    }

    @Override
    public byte[] keyData() {
        return keyData.clone();
    }
}
