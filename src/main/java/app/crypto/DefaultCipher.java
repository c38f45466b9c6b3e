/*
 * Supplies an AES-CBC cipher keyed with a copy of the inherited default key.
 */
package app.crypto;

public class DefaultCipher extends AesCbcCipher {
    @Override
    public byte[] getKey() {
        // Cloning means callers who change the returned array leave defaultKey untouched.
        return defaultKey.clone();
    }

    @Override
    public void clearKey() {
    }
}
