package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;

/**
 * The algorithms of a selected ADF or GDF.
 */
public final class AlgorithmInfo {

    private final EncryptionAlgorithm encryptionAlgorithm;
    private final HashAlgorithm hashAlgorithm;

    public AlgorithmInfo(EncryptionAlgorithm encryptionAlgorithm, HashAlgorithm hashAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
    }

    public EncryptionAlgorithm encryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public HashAlgorithm hashAlgorithm() {
        return hashAlgorithm;
    }

    @Override
    public String toString() {
        return "AlgorithmInfo{" +
                "encryptionAlgorithm=" + encryptionAlgorithm +
                ", hashAlgorithm=" + hashAlgorithm +
                '}';
    }
}
