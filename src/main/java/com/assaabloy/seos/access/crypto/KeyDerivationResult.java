package com.assaabloy.seos.access.crypto;

import com.assaabloy.seos.access.internal.util.DataValidator;

/**
 * SEOS master keys produces four keys as a result: encryption key, MAC key, KEK encryption key, and
 * KEK MAC key. It is possible that KEK keys are not available.
 */
public class KeyDerivationResult {
    private final SymmetricKey encryptionKey;
    private final SymmetricKey macKey;
    private final SymmetricKey kekEncryptionKey;
    private final SymmetricKey kekMacKey;

    public KeyDerivationResult(SymmetricKey encryptionKey, SymmetricKey macKey) {
        this(encryptionKey, macKey, null, null);
    }

    public KeyDerivationResult(final SymmetricKey encryptionKey, final SymmetricKey macKey,
            final SymmetricKey kekEncryptionKey, final SymmetricKey kekMacKey) {
        DataValidator.notNull(encryptionKey, "encryptionKey");
        DataValidator.notNull(macKey, "macKey");
        if ((kekEncryptionKey == null) != (kekMacKey == null)) {
            throw new IllegalArgumentException("Both KEK keys (enc and mac) must be set if KEK is enabled");
        }
        this.encryptionKey = encryptionKey;
        this.macKey = macKey;
        this.kekEncryptionKey = kekEncryptionKey;
        this.kekMacKey = kekMacKey;
    }

    public SymmetricKey encryptionKey() {
        return encryptionKey;
    }

    public SymmetricKey macKey() {
        return macKey;
    }

    public SymmetricKey kekEncryptionKey() {
        return kekEncryptionKey;
    }

    public SymmetricKey kekMacKey() {
        return kekMacKey;
    }
}
