package app.crypto;

import java.security.KeyStore;

/**
 * Loads the platform key store that holds the SDK's storage keys.
 */
public final class KeyStoreHolder {

    private KeyStoreHolder() {
    }

    public static KeyStore getKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
