package app.crypto;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.security.InvalidKeyException;
import java.util.UUID;

import org.bouncycastle.util.encoders.Base64;

/**
 * Storage for API 23 and later: each key alias names a random AES key kept in the same preferences, and data is
 * sealed with AES/EAX under it, as SecureChannel4 does with the device key.
 */
public class PreferenceStorage extends SecureBlockCodec {

    private static final String KEY_PREFIX = "key-";

    private final SharedPreferences preferences;

    public PreferenceStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public EncryptedPayload encrypt(byte[] payload, String requestContext) throws ApiException {
        String alias = lookupKey(requestContext);
        byte[] nonce = EaxCipher.randomBytes(16);
        return new EncryptedPayload(EaxCipher.encrypt(payload, readKey(alias), nonce), nonce, alias);
    }

    @Override
    public byte[] decrypt(EncryptedPayload payload) throws ApiException {
        return EaxCipher.decrypt(payload.getCiphertext(), readKey(payload.getToken()), payload.getNonce());
    }

    @Override
    public void close() {
    }

    // Hands back the alias when its key is stored, else the alias of the key this storage keeps, so that entries
    // sealed under no name or an unknown one share a key; only when there is none, makes and stores a new key.
    @Override
    public String lookupKey(String keyName) {
        if (keyName != null && preferences.contains(keyName)) {
            return keyName;
        }
        String alias = storedAlias();
        if (alias != null) {
            return alias;
        }
        alias = KEY_PREFIX + UUID.randomUUID();
        preferences.edit().putString(alias, Base64.toBase64String(EaxCipher.randomBytes(16))).commit();
        return alias;
    }

    // True once a key of this storage is kept in the preferences.
    @Override
    public boolean isValid() {
        return storedAlias() != null;
    }

    private String storedAlias() {
        for (String name : preferences.getAll().keySet()) {
            if (name.startsWith(KEY_PREFIX)) {
                return name;
            }
        }
        return null;
    }

    private byte[] readKey(String alias) throws ApiException {
        String key = alias == null ? null : preferences.getString(alias, null);
        if (key == null) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, new InvalidKeyException());
        }
        return Base64.decode(key);
    }
}
