package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.KeyNumber;

/**
 * Privacy keyset of a key set with privacy disabled: its keys are all zero
 * (see {@link com.assaabloy.seos.access.domain.DisabledPrivacyKeysetObject}).
 */
public final class DisabledPrivacyKeyset implements PrivacyKeyset {

    private static final int KEY_SIZE = 16;

    private final KeyNumber keyNumber;

    public DisabledPrivacyKeyset(KeyNumber keyNumber) {
        this.keyNumber = keyNumber;
    }

    @Override
    public SymmetricKeyPair privacyKeys(EncryptionAlgorithm encryptionAlgorithm) {
        return new SymmetricKeyPair(new SymmetricKeyBc(encryptionAlgorithm, new byte[KEY_SIZE]),
                new SymmetricKeyBc(encryptionAlgorithm, new byte[KEY_SIZE]));
    }

    @Override
    public byte keyReference() {
        return keyNumber.keyReference(false);
    }
}
