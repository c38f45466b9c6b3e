package app.crypto;

/**
 * Extends {@link AesCbcCipher} and provides the default key; the only key
 * source that is allowed to use it.
 */
public class NonceProvider extends AesCbcCipher {

    @Override
    public byte[] getKey() {
        // The cipher wipes the key after use, so hand out a copy
        return defaultKey.clone();
    }

    @Override
    public void clearKey() {
    }
}
