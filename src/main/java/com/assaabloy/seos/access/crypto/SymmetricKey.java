package com.assaabloy.seos.access.crypto;

import java.util.List;

/**
 * A symmetric (AES or 3DES) key.
 */
public interface SymmetricKey {

    /**
     * CBC encryption.
     *
     * @param data the plain data
     * @param initialVector the IV, one block
     * @param padded true to pad the data with ISO/IEC 9797-1 method 2 before encryption
     * @return the encrypted data
     */
    byte[] encrypt(byte[] data, byte[] initialVector, boolean padded);

    /**
     * CBC decryption.
     *
     * @param encrypted the encrypted data
     * @param initialVector the IV, one block
     * @param padded true to remove ISO/IEC 9797-1 method 2 padding after decryption
     * @return the plain data
     */
    byte[] decrypt(byte[] encrypted, byte[] initialVector, boolean padded);

    /**
     * @return the CMAC of the data, one block long.
     */
    byte[] cmac(byte[] data);

    byte[] getBytes();

    EncryptionAlgorithm encryptionAlgorithm();

    /**
     * Clears the key material.
     */
    void destroy();

    /**
     * Key derivation in counter mode with CMAC as PRF (NIST SP 800-108).
     *
     * @param label fixed data before the counter
     * @param counter first counter value
     * @param context data after the counter
     * @return the derived key, of the same algorithm
     */
    SymmetricKey deriveNIST_800_108(byte[] label, int counter, byte[] context);

    /**
     * Encrypts the concatenated keys with this key.
     *
     * @param keys keys to protect
     * @return the encrypted keys
     */
    byte[] protect(List<SymmetricKey> keys);
}
