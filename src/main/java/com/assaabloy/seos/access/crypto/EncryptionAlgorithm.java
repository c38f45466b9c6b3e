/*
 * Lists the two supported symmetric ciphers. Each has a one-byte ID used in key-derivation
 * contexts, block and key sizes in bytes, and a JCA algorithm name. Every transformation uses CBC
 * with no padding.
 */
package com.assaabloy.seos.access.crypto;

public enum EncryptionAlgorithm {
    TRIPLE_DES_2K((byte) 0x02, 8, 16, "DESede"),
    AES_128((byte) 0x09, 16, 16, "AES");

    private static final String MODE_AND_PADDING_NAME = "/CBC/NoPadding";

    private final byte id;
    private final int blockSize;
    private final int keySize;
    private final String algorithmName;

    EncryptionAlgorithm(final byte id, final int blockSize, final int keySize, final String algorithmName) {
        this.id = id;
        this.blockSize = blockSize;
        this.keySize = keySize;
        this.algorithmName = algorithmName;
    }

    /**
     * Maps 0x02 to TRIPLE_DES_2K and 0x09 to AES_128; any other byte throws
     * IllegalArgumentException.
     */
    public static EncryptionAlgorithm fromId(final byte id) {
        if (id == TRIPLE_DES_2K.id)
            return TRIPLE_DES_2K;
        else if (id == AES_128.id)
            return AES_128;
        else
            throw new IllegalArgumentException("No encryption algorithm with id " + id);
    }

    /**
     * Picks the algorithm by total length: 48 bytes for AES_128 (16 * 2 + 16) and 40 for
     * TRIPLE_DES_2K (16 * 2 + 8). Any other length throws.
     */
    public static EncryptionAlgorithm fromKeyData(final byte[] encryptionKeyAndMacKey) {
        if (encryptionKeyAndMacKey.length == AES_128.keyObjectSize()) {
            return AES_128;
        }
        else if (encryptionKeyAndMacKey.length == TRIPLE_DES_2K.keyObjectSize()) {
            return TRIPLE_DES_2K;
        } else {
            throw new IllegalArgumentException("Invalid key data size");
        }
    }

    public String algorithmName() {
        return algorithmName;
    }

    public String algorithmTransformation() {
        return algorithmName + MODE_AND_PADDING_NAME;
    }

    public int blockSize() {
        return blockSize;
    }

    public int keySize() {
        return keySize;
    }

    public byte algorithmId() {
        return id;
    }

    /**
     * Two keys plus one block, which gives the sizes fromKeyData accepts.
     */
    public int keyObjectSize() {
        return keySize * 2 + blockSize;
    }
}
