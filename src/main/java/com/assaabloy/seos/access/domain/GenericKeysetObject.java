package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Key set of any type, holding its keys as {@link SymmetricKey}s (e.g. read back from an {@link AdfDto}).
 */
public class GenericKeysetObject extends SymmetricKeysetObject<KeysetFlags> {

    private final List<SymmetricKey> keys;

    public GenericKeysetObject(KeyNumber keyNumber, KeysetFlags flags, List<SymmetricKey> keys) {
        super(keyNumber, flags);
        this.keys = new ArrayList<>(keys);
    }

    @Override
    protected List<SymmetricKey> keys(EncryptionAlgorithm encryptionAlgorithm) {
        return new ArrayList<>(keys);
    }
}
