/*
 * Turns a PIN into an encryption key and a MAC key with PBKDF2 (PKCS5S2ParametersGenerator) at
 * 4096 iterations. The salt binds the keys to the SEOS root OID, the algorithm IDs, the key
 * reference and the selected OID. As a result, the same PIN gives different keys for different
 * slots. The result never carries KEK keys.
 */
package com.assaabloy.seos.access.crypto;

import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.Arrays;

import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.Strings;

public final class SeosPinKeyDeriver {

    private static final byte SEPARATOR = 0;
    private static final int ITERATION_COUNT = 4096;

    private final KeyNumber keyNumber;
    private final byte[] oid;
    private final EncryptionAlgorithm encryptionAlgorithm;
    private final HashAlgorithm hashAlgorithm;

    public SeosPinKeyDeriver(final KeyNumber keyNumber, final Oid oid,
            final EncryptionAlgorithm encryptionAlgorithm, final HashAlgorithm hashAlgorithm) {
        DataValidator.notNull(keyNumber, "keyNumber");
        DataValidator.notNull(oid, "oid");
        DataValidator.notNull(encryptionAlgorithm, "encryptionAlgorithm");
        DataValidator.notNull(hashAlgorithm, "hashAlgorithm");
        this.keyNumber = keyNumber;
        this.oid = oid.seosData();
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
    }

    public SeosPinKeyDeriver(final KeyNumber keyNumber, final SelectionResult selectionResult) {
        DataValidator.notNull(keyNumber, "keyNumber");
        DataValidator.notNull(selectionResult, "selectionResult");
        this.keyNumber = keyNumber;
        oid = selectionResult.selectedAdf().seosData();
        encryptionAlgorithm = selectionResult.encryptionAlgorithm();
        hashAlgorithm = selectionResult.hashAlgorithm();
    }

    public KeyDerivationResult deriveFromPin(final char[] pin) {
        // A char PIN is encoded as UTF-8 bytes first, so both overloads give the same keys for the
        // same characters.
        return deriveFromPin(Strings.toUTF8ByteArray(pin));
    }

    public KeyDerivationResult deriveFromPin(final byte[] pin) {
        DataValidator.notNull(pin, "selectionResult");
        // Salt layout: root OID, a zero separator, encryption algorithm ID, hash algorithm ID, key
        // reference, then the selected OID.
        final byte[] salt = new FluentOutputStream().write(SeosConstants.getSeosRootOid()).write(SEPARATOR)
                .write(encryptionAlgorithm.algorithmId()).write(hashAlgorithm.algorithmId())
                .write(keyNumber.keyReference(false)).write(oid).toByteArray();

        final PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();
        // The hash algorithm enters only the salt; the PBKDF2 pseudo-random function is the
        // generator's default digest.
        generator.init(pin, salt, ITERATION_COUNT);

        // Derive enough bytes for an encryption key and a MAC key of the algorithm's key size
        final int encAlgorithmBytes = encryptionAlgorithm.keySize();
        // For AES_128 the key size is 16, so 16 * 2 * 8 = 256 bits, or 32 bytes, are derived.
        // TRIPLE_DES_2K also has a 16-byte key size and gets the same length.
        final KeyParameter keyParameter = (KeyParameter) generator.generateDerivedMacParameters(encAlgorithmBytes * 2 * 8);
        final byte[] fullEmulatedMasterKeyData = keyParameter.getKey();

        final byte[] encryptionKeyBytes = Arrays.copyOf(fullEmulatedMasterKeyData, encAlgorithmBytes);
        // The first keySize bytes become the encryption key and the next keySize bytes the MAC
        // key, for example bytes 0 to 15 and 16 to 31.
        final byte[] macKeyBytes = Arrays.copyOfRange(fullEmulatedMasterKeyData, encAlgorithmBytes, encAlgorithmBytes * 2);
        return new KeyDerivationResult(new SymmetricKeyBc(encryptionAlgorithm, encryptionKeyBytes),
                new SymmetricKeyBc(encryptionAlgorithm, macKeyBytes));
    }
}
