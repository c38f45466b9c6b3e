/*
 * Derives the session keys for one key slot from a SEOS master key with deriveNIST_800_108. Each
 * key's derivation input is 11 zero bytes, a purpose constant, a zero separator and the length
 * 0x0080. The context is the algorithm IDs, the key reference, the OID and the diversifier, so the
 * four keys differ only in their purpose constant. All inputs are fixed at construction, either
 * passed in directly or read from a SelectionResult.
 */
package com.assaabloy.seos.access.crypto;

import com.assaabloy.seos.access.domain.Diversifier;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

public final class SeosMasterKeyDeriver {

    private static final byte[] LABEL = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    private static final byte[] KEY_LENGTH_IN_BITS = { 0x00, (byte) 0x80 };

    /**
     * Purpose constants: 0x04 for encryption and 0x06 for MAC are always derived, while 0x05 and
     * 0x07 are derived only for the KEK pair.
     */
    private static final byte ENC_KEY_CONSTANT = 0x04;
    private static final byte MAC_KEY_CONSTANT = 0x06;
    private static final byte KEK_ENC_KEY_CONSTANT = 0x05;
    private static final byte KEK_MAC_KEY_CONSTANT = 0x07;

    private static final byte SEPARATOR = 0;

    private final KeyNumber keyNumber;
    private final byte[] oid;
    private final byte[] diversifier;
    private final EncryptionAlgorithm encryptionAlgorithm;
    private final HashAlgorithm hashAlgorithm;

    public SeosMasterKeyDeriver(final KeyNumber keyNumber, final Oid oid, final Diversifier diversifier,
            final EncryptionAlgorithm encryptionAlgorithm, final HashAlgorithm hashAlgorithm) {
        DataValidator.notNull(keyNumber, "keyNumber");
        DataValidator.notNull(oid, "oid");
        DataValidator.notNull(diversifier, "diversifier");
        DataValidator.notNull(encryptionAlgorithm, "encryptionAlgorithm");
        DataValidator.notNull(hashAlgorithm, "hashAlgorithm");
        this.keyNumber = keyNumber;
        this.oid = oid.seosData();
        this.diversifier = diversifier.seosData();
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * Takes the selected ADF's OID, the diversifier and both algorithms from the selection result
     * instead of separate arguments.
     */
    public SeosMasterKeyDeriver(KeyNumber keyNumber, final SelectionResult selectionResult) {
        DataValidator.notNull(keyNumber, "keyNumber");
        DataValidator.notNull(selectionResult, "selectionResult");
        this.keyNumber = keyNumber;
        oid = selectionResult.selectedAdf().seosData();
        diversifier = selectionResult.diversifier().seosData();
        encryptionAlgorithm = selectionResult.encryptionAlgorithm();
        hashAlgorithm = selectionResult.hashAlgorithm();
    }

    public KeyDerivationResult deriveFromMasterKey(final byte[] masterKeyBytes, final boolean useKek) {
        DataValidator.notNull(masterKeyBytes, "masterKey");
        // The raw bytes are wrapped as a key of the configured encryption algorithm before
        // derivation.
        return deriveFromMasterKey(new SymmetricKeyBc(encryptionAlgorithm, masterKeyBytes), useKek);
    }

    public KeyDerivationResult deriveFromMasterKey(final SymmetricKey masterKey, final boolean useKek) {
        DataValidator.notNull(masterKey, "masterKey");
        final SymmetricKey encryptionKey = computeDerivedKey(masterKey, ENC_KEY_CONSTANT);
        final SymmetricKey macKey = computeDerivedKey(masterKey, MAC_KEY_CONSTANT);

        SymmetricKey kekEncKey = null;
        SymmetricKey kekMacKey = null;

        // Without KEK, both KEK keys stay null together. That is the only shape besides two
        // non-null keys that KeyDerivationResult accepts.
        if (useKek) {
            kekEncKey = computeDerivedKey(masterKey, KEK_ENC_KEY_CONSTANT);
            kekMacKey = computeDerivedKey(masterKey, KEK_MAC_KEY_CONSTANT);
        }

        return new KeyDerivationResult(encryptionKey, macKey, kekEncKey, kekMacKey);
    }

    private SymmetricKey computeDerivedKey(final SymmetricKey masterKey, final byte keyPurposeConstant) {
        // For the encryption key this yields 11 zero bytes, then 0x04, 0x00, 0x00, 0x80, which is
        // 15 bytes.
        final byte[] kdMaterial = new FluentOutputStream().write(LABEL).write(keyPurposeConstant).write(SEPARATOR)
                .write(KEY_LENGTH_IN_BITS).toByteArray();
        // The context is the same for every purpose, so building it again for each key changes
        // only the amount of work.
        final byte[] context = new FluentOutputStream()
                .write(encryptionAlgorithm.algorithmId())
                .write(hashAlgorithm.algorithmId())
                .write(keyNumber.keyReference(false))
                .write(oid)
                .write(diversifier)
                .toByteArray();
        return masterKey.deriveNIST_800_108(kdMaterial, 0x01, context);
    }

}
