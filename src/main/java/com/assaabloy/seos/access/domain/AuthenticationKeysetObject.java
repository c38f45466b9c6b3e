/*
 * Holds an authentication keyset's encryption and MAC keys, plus an optional static KEK key pair;
 * the key number and flags go to SymmetricKeysetObject. keys() lists them in a fixed order: the
 * KEK encryption and MAC keys first when present, then the keyset's own encryption and MAC keys.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.DataValidator;

import java.util.ArrayList;
import java.util.List;

public final class AuthenticationKeysetObject extends SymmetricKeysetObject<AuthenticationKeysetFlags> {

    private final SymmetricKey encryptionKey;
    private final SymmetricKey macKey;
    /**
     * The four-key constructor leaves this null and only the six-key one sets it, which is why it
     * cannot be final.
     */
    private SymmetricKeyPair kekKeyPair;

    public AuthenticationKeysetObject(KeyNumber keyNumber, AuthenticationKeysetFlags keyFlags, SymmetricKey encryptionKey, SymmetricKey macKey) {
        super(keyNumber, keyFlags);
        DataValidator.notNull(encryptionKey, "encryptionKey");
        this.encryptionKey = encryptionKey;
        DataValidator.notNull(macKey, "macKey");
        this.macKey = macKey;
        this.kekKeyPair = null;
    }

    public AuthenticationKeysetObject(KeyNumber keyNumber, AuthenticationKeysetFlags keyFlags, SymmetricKey encryptionKey,
                                      SymmetricKey macKey, SymmetricKey kekEncKey, SymmetricKey kekMacKey) {
        this(keyNumber, keyFlags, encryptionKey, macKey);

        // Runs after the four-key constructor has checked the other keys, so a keyset built with
        // KEK keys must carry flags from a Builder given KekMode.STATIC.
        if (!keyFlags.isStaticKekRequired()) {
            throw new IllegalArgumentException("Static KEK flag must be set on keyset containing static KEK");
        }

        this.kekKeyPair = new SymmetricKeyPair(kekEncKey, kekMacKey);
    }

    public SymmetricKey getEncryptionKey() {
        return encryptionKey;
    }

    public SymmetricKey getMacKey() {
        return macKey;
    }

    @Override
    protected List<SymmetricKey> keys(EncryptionAlgorithm encryptionAlgorithm) {
        List<SymmetricKey> result = new ArrayList<SymmetricKey>();
        if (null != kekKeyPair) {
            result.add(kekKeyPair.encryptionKey());
            result.add(kekKeyPair.macKey());
        }
        result.add(encryptionKey);
        result.add(macKey);
        return result;
    }
}
