/*
 * Supplies a privacy keyset whose encryption and decryption keys ignore their input: decryption
 * returns a fixed four-byte value and encryption returns an empty array.
 */
package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

import java.util.Arrays;

public final class GenesisPrivacyKeyset implements PrivacyKeyset {

    @Override
    public SymmetricKeyPair privacyKeys(EncryptionAlgorithm encryptionAlgorithm) {
        // Ignores the requested algorithm; each call builds two new key objects, both AES-128.
        return new SymmetricKeyPair(new GenesisSymmetricKey(), new GenesisSymmetricKey());
    }

    @Override
    public byte keyReference() {
        return 0x00;
    }

    /**
     * Fixed stand-in key: decryption always yields an empty OID and diversifier,
     * encryption yields no data and no CMAC is produced.
     */
    static class GenesisSymmetricKey extends SymmetricKeyBc {
        private static final byte[] EMPTY_OID_AND_DIVERSIFIER =
                new byte[] {(byte)0x06, (byte)0x00, (byte)0xCF, (byte)0x00};

        GenesisSymmetricKey() {
            // Key bytes are an array one AES-128 block long; the overrides below do not read them.
            super(EncryptionAlgorithm.AES_128, new byte[EncryptionAlgorithm.AES_128.blockSize()]);
        }

        @Override
        public byte[] decrypt(byte[] encrypted, byte[] initialVector, boolean padded) {
            // Returns a copy so a caller that edits the result cannot change the shared constant
            // used by later calls.
            return Arrays.copyOf(EMPTY_OID_AND_DIVERSIFIER, EMPTY_OID_AND_DIVERSIFIER.length);
        }

        @Override
        public byte[] encrypt(byte[] encoded, byte[] initialVector, boolean padded) {
            return new byte[0];
        }

        @Override
        public byte[] cmac(byte[] diversified) {
            return null;
        }
    }
}
