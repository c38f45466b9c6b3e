/*
 * Holds an authentication keyset given as raw encryption and MAC key bytes, plus an optional pair
 * of KEK keys, and wraps them as SymmetricKey objects on request. The nested Parser is what
 * SeosInputStream.readObject tries on each decoded object: canParse picks keyset data typed as an
 * authentication key, and parse splits the bytes after the flags into the two main keys.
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

public final class PlainAuthenticationKeysetObject extends SymmetricKeysetObject<AuthenticationKeysetFlags> {

    private final byte[] encryptionKey;
    private final byte[] macKey;
    private final byte[] kekEncKey;
    private final byte[] kekMacKey;

    public PlainAuthenticationKeysetObject(KeyNumber keyNumber, AuthenticationKeysetFlags keysetFlags, byte[] encryptionKey, byte[] macKey) {
        this(keyNumber, keysetFlags, encryptionKey, macKey, null, null);
    }

    public PlainAuthenticationKeysetObject(KeyNumber keyNumber, AuthenticationKeysetFlags keysetFlags,
                                           byte[] encryptionKey, byte[] macKey, byte[] kekEncKey, byte[] kekMacKey) {
        super(keyNumber, keysetFlags);
        // Both main keys must be 16 bytes; the KEK keys get no length check.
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
        // KEK keys are used only when both are set, so the list has four entries (KEK enc, KEK
        // MAC, enc, MAC) or, with either one null, just the two main keys.
        if (kekEncKey != null && kekMacKey != null) {
            keys.add(new SymmetricKeyBc(encryptionAlgorithm, kekEncKey));
            keys.add(new SymmetricKeyBc(encryptionAlgorithm, kekMacKey));
        }

        keys.add(new SymmetricKeyBc(encryptionAlgorithm, encryptionKey));
        keys.add(new SymmetricKeyBc(encryptionAlgorithm, macKey));

        return keys;
    }

    static class Parser implements Parsable<PlainAuthenticationKeysetObject> {
        @Override
        public PlainAuthenticationKeysetObject parse(SeosTag kt, SeosTag t, byte[] data) {
            KeyNumber keyNr = KeyNumber.fromSeosTag(kt);
            AuthenticationKeysetFlags flags = AuthenticationKeysetFlags.fromKeysetData(data);
            // Key bytes start after the flags; for example, a flag size of 1 with 33 bytes of data
            // leaves 32 key bytes.
            byte[] keyData = Arrays.copyOfRange(data, flags.getFlagSize(), data.length);

            int keySize = EncryptionAlgorithm.fromKeyData(keyData).keySize();

            byte[] encryptionKey = Arrays.copyOfRange(keyData, 0, keySize);
            // With a key size of 16, bytes 0-15 become the encryption key and bytes 16-31 the MAC
            // key. KEK keys are never read from the data, and the constructor still demands
            // 16-byte keys.
            byte[] smKey = Arrays.copyOfRange(keyData, keySize, 2 * keySize);

            return new PlainAuthenticationKeysetObject(keyNr, flags, encryptionKey, smKey);
        }

        @Override
        public boolean canParse(SeosTag kt, SeosTag t, byte[] data) {
            return KeyNumber.isKeysetTag(kt) && KeysetFlags.getKeyType(data) == KeysetFlags.KeyType.AUTHENTICATION_KEY;
        }
    }
}
