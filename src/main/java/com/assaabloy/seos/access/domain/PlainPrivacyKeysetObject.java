/*
 * Immutable privacy keyset built from raw encryption and MAC key bytes, with optional KEK key
 * bytes. The class turns these into SymmetricKey objects for the chosen algorithm and exposes the
 * two main keys through getters. The nested Parser is registered for SeosInputStream: canParse
 * accepts keyset tags whose data is typed as a privacy key, and parse splits the key material that
 * follows the flag bytes.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.DataValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is immutable.
 */
public class PlainPrivacyKeysetObject extends SymmetricKeysetObject<PrivacyKeysetFlags> {

    private final byte[] encryptionKey;
    private final byte[] macKey;
    private final byte[] kekEncKey;
    private final byte[] kekMacKey;

    /**
     * Creates a plain keyset from AES key data [ENC | MAC]. Only accepts 16 bytes AES key data.
     */
    public PlainPrivacyKeysetObject(KeyNumber keyNumber, PrivacyKeysetFlags keysetFlags, byte[] encryptionKey, byte[] macKey) {
        this(keyNumber, keysetFlags, encryptionKey, macKey, null, null);
    }

    /**
     * Creates a plain keyset from AES key data [ENC | MAC]. Only accepts 16 bytes AES key data.
     * The KEK keys are optional and only used if both are set.
     */
    public PlainPrivacyKeysetObject(KeyNumber keyNumber, PrivacyKeysetFlags keysetFlags, byte[] encryptionKey,
                                    byte[] macKey, byte[] kekEncKey, byte[] kekMacKey) {
        super(keyNumber, keysetFlags);
        // Rejects main keys that are not 16 bytes long, as the constructor docs state; the KEK
        // arrays are stored without a length check.
        DataValidator.length(encryptionKey, 16, "encryptionKey");
        this.encryptionKey = ArrayUtils.copy(encryptionKey);

        DataValidator.length(macKey, 16, "macKey");
        this.macKey = ArrayUtils.copy(macKey);

        this.kekEncKey = ArrayUtils.copy(kekEncKey);
        this.kekMacKey = ArrayUtils.copy(kekMacKey);
    }

    @Override
    protected List<SymmetricKey> keys(EncryptionAlgorithm encryptionAlgorithm) {
        List<SymmetricKey> keys = new ArrayList<>();
        // Requires both KEK keys. If either is null, the result is [enc, MAC]; otherwise it is
        // [KEK enc, KEK MAC, enc, MAC]. All four keys share the given algorithm.
        if (kekEncKey != null && kekMacKey != null) {
            keys.add(new SymmetricKeyBc(encryptionAlgorithm, kekEncKey));
            keys.add(new SymmetricKeyBc(encryptionAlgorithm, kekMacKey));
        }

        keys.add(new SymmetricKeyBc(encryptionAlgorithm, encryptionKey));
        keys.add(new SymmetricKeyBc(encryptionAlgorithm, macKey));

        return keys;
    }

    public byte[] getEncryptionKey() {
        // Goes through ArrayUtils.copy, the same call the constructor uses to store the key.
        return ArrayUtils.copy(encryptionKey);
    }

    public byte[] getMacKey() {
        return ArrayUtils.copy(macKey);
    }

    static class Parser implements Parsable<PlainPrivacyKeysetObject> {
        @Override
        public PlainPrivacyKeysetObject parse(SeosTag kt, SeosTag t, byte[] data) {
            KeyNumber keyNr = KeyNumber.fromSeosTag(kt);
            PrivacyKeysetFlags flags = PrivacyKeysetFlags.fromKeysetData(data);
            // The flag bytes lead the data, and everything after them is key material.
            byte[] keyData = Arrays.copyOfRange(data, flags.getFlagSize(), data.length);

            int keySize = EncryptionAlgorithm.fromKeyData(keyData).keySize();

            byte[] encryptionKey = Arrays.copyOfRange(keyData, 0, keySize);
            // The second key is taken from the bytes right after the first. With a key size of 16,
            // 32 key bytes split into 0-15 and 16-31. Any trailing KEK bytes are not parsed, so
            // parsed objects carry no KEK keys.
            byte[] smKey = Arrays.copyOfRange(keyData, keySize, 2 * keySize);

            return new PlainPrivacyKeysetObject(keyNr, flags, encryptionKey, smKey);
        }

        @Override
        public boolean canParse(SeosTag kt, SeosTag t, byte[] data) {
            // Both the keyset tag and the key type in the data must match. Authentication keysets
            // therefore fall to the other parser.
            return KeyNumber.isKeysetTag(kt) && KeysetFlags.getKeyType(data) == KeysetFlags.KeyType.PRIVACY_KEY;
        }
    }
}
