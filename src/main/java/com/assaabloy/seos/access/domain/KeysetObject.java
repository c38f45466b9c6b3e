package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.DataValidator;

/**
 * Abstract class for shared logic between all types of key sets.
 *
 * @param <T> Key set flag type.
 */
public abstract class KeysetObject<T extends KeysetFlags> extends WritableSeosObjectBase {

    // Key size for supported Authentication keys
    protected static final int KEY_SIZE = 16;

    private final KeyNumber keyNumber;
    private final T flags;
    private SymmetricKeyPair kekWrappingKeys;
    private EncryptionAlgorithm encryptionAlgorithm;

    /**
     * Constructor for a key set object.
     *
     * @param keyNumber key identifier.
     * @param flags key flags.
     */
    protected KeysetObject(final KeyNumber keyNumber,
                           final T flags) {

        super(keyNumber != null ? keyNumber.seosTag(): null, new byte[0], false, AmrObjectPriority.KEYS_PRIORITY);
        DataValidator.notNull(keyNumber, "keyNumber");
        DataValidator.notNull(flags, "flags");

        this.keyNumber = keyNumber;
        this.flags = flags;
    }

    /**
     * Configure encryption with a key encryption key.
     * @param kekKeyPair encrypt/decrypt keys used for KEK wrapping.
     */
    public void protectWithKek(final SymmetricKeyPair kekKeyPair) {
        DataValidator.notNull(kekKeyPair, "kekKeyPair");

        this.kekWrappingKeys = kekKeyPair;
    }

    /**
     * Key number.
     * @return key identifier.
     */
    public KeyNumber getKeyNumber() {
        return this.keyNumber;
    }

    /**
     * Key flags.
     * @return key flags.
     */
    public T getKeyFlags() {
        return this.flags;
    }

    /**
     * KEK wrapping keys.
     * @return KEK wrapping or {@code null} if unconfigured.
     */
    SymmetricKeyPair wrappingKeys() {
        return this.kekWrappingKeys;
    }
}
