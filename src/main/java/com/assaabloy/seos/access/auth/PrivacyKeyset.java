package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

/**
 * Keys that decrypt and verify the answer to a select with privacy.
 */
public interface PrivacyKeyset {

    SymmetricKeyPair privacyKeys(EncryptionAlgorithm encryptionAlgorithm);

    byte keyReference();
}
