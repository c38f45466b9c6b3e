package com.assaabloy.seos.access.crypto;

/**
 * Hash algorithms of a SEOS ADF.
 */
public enum HashAlgorithm {
    SHA_1((byte) 0x06),
    SHA_256((byte) 0x07);

    private final byte id;

    HashAlgorithm(final byte id) {
        this.id = id;
    }

    public static HashAlgorithm fromId(final byte id) {
        for (HashAlgorithm hashAlgorithm : values()) {
            if (hashAlgorithm.id == id) {
                return hashAlgorithm;
            }
        }
        throw new IllegalArgumentException("No hash algorithm with id " + id);
    }

    public byte algorithmId() {
        return id;
    }
}
