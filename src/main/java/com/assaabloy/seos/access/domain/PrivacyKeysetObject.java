/*
 * Privacy keyset that holds ready-made SymmetricKey objects instead of raw bytes. The encryption
 * and MAC keys are mandatory, and the KEK keys are optional. keys() returns the stored instances
 * as they are and ignores the algorithm argument.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.internal.util.DataValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is immutable.
 */
public class PrivacyKeysetObject extends SymmetricKeysetObject<PrivacyKeysetFlags> {

    private final SymmetricKey encryptionKey;
    private final SymmetricKey macKey;

    private final SymmetricKey kekEncKey;
    private final SymmetricKey kekMacKey;

    public PrivacyKeysetObject(KeyNumber keyNumber, PrivacyKeysetFlags keysetFlags,
                               SymmetricKey encryptionKey, SymmetricKey macKey) {
        this(keyNumber, keysetFlags, encryptionKey, macKey, null, null);
    }

    public PrivacyKeysetObject(KeyNumber keyNumber, PrivacyKeysetFlags keysetFlags,
                               SymmetricKey encryptionKey, SymmetricKey macKey, SymmetricKey kekEncKey, SymmetricKey kekMacKey) {
        super(keyNumber, keysetFlags);
        // A null main key is rejected here, but a null KEK key is accepted and only affects
        // keys().
        DataValidator.notNull(encryptionKey, "encryptionKey");
        this.encryptionKey = encryptionKey;

        DataValidator.notNull(macKey, "macKey");
        this.macKey = macKey;

        this.kekEncKey = kekEncKey;
        this.kekMacKey = kekMacKey;
    }

    @Override
    protected List<SymmetricKey> keys(EncryptionAlgorithm encryptionAlgorithm) {
        List<SymmetricKey> keys = new ArrayList<>();

        // Both KEK keys must be set, giving four keys in the order KEK enc, KEK MAC, enc, MAC;
        // with either missing, only enc and MAC are returned.
        if (kekEncKey != null && kekMacKey != null) {
            keys.add(kekEncKey);
            keys.add(kekMacKey);
        }

        keys.add(encryptionKey);
        keys.add(macKey);

        return keys;
    }

    /**
     * Returns the same instance passed to the constructor.
     */
    public SymmetricKey getEncryptionKey() {
        return encryptionKey;
    }

    public SymmetricKey getMacKey() {
        return macKey;
    }

}
