package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;

/**
 * The result of selecting an ADF or GDF: its algorithms, OID and diversifier.
 */
public final class SelectionResult {

    private final EncryptionAlgorithm encryptionAlgorithm;
    private final HashAlgorithm hashAlgorithm;
    private final Oid selectedAdf;
    private final Diversifier diversifier;

    public SelectionResult(EncryptionAlgorithm encryptionAlgorithm, HashAlgorithm hashAlgorithm,
                           Oid selectedAdf, Diversifier diversifier) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        this.selectedAdf = selectedAdf;
        this.diversifier = diversifier;
    }

    public EncryptionAlgorithm encryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public HashAlgorithm hashAlgorithm() {
        return hashAlgorithm;
    }

    public Oid selectedAdf() {
        return selectedAdf;
    }

    public Diversifier diversifier() {
        return diversifier;
    }

    public AlgorithmInfo algorithmInfo() {
        return new AlgorithmInfo(encryptionAlgorithm, hashAlgorithm);
    }

    @Override
    public String toString() {
        return "SelectionResult{" +
                "encryptionAlgorithm=" + encryptionAlgorithm +
                ", hashAlgorithm=" + hashAlgorithm +
                ", selectedAdf=" + selectedAdf +
                ", diversifier=" + diversifier +
                '}';
    }
}
