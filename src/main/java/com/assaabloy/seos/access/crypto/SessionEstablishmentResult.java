/*
 * Carries what a completed session setup produces: the cipher, the derived keys and the send
 * sequence counter. It passes itself to SecureChannelFactory to build the secure channel.
 */
package com.assaabloy.seos.access.crypto;

import app.crypto.SecureChannel;
import crypto.SecureChannelFactory;

import com.assaabloy.seos.access.internal.util.ArrayUtils;

public class SessionEstablishmentResult {

    private final EncryptionAlgorithm encryptionAlgorithm;
    private final KeyDerivationResult derivationResult;
    private final byte[] sendSequenceCounter;

    public SessionEstablishmentResult(EncryptionAlgorithm encryptionAlgorithm, KeyDerivationResult derivationResult, byte[] sendSequenceCounter) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.derivationResult = derivationResult;
        this.sendSequenceCounter = ArrayUtils.copy(sendSequenceCounter);
    }

    public KeyDerivationResult derivationResult() {
        return derivationResult;
    }

    public byte[] sendSequenceCounter() {
        return ArrayUtils.copy(sendSequenceCounter);
    }

    public EncryptionAlgorithm encryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public boolean containsKekKeys() {
        // Checking only the KEK encryption key is enough, because KeyDerivationResult requires
        // both KEK keys to be set or both to be null.
        return derivationResult.kekEncryptionKey() != null;
    }

    public SymmetricKeyPair kekKeyPair() {
        // Returns null when the session was set up without KEK keys, so callers must check
        // containsKekKeys or handle null.
        if (containsKekKeys()) {
            return new SymmetricKeyPair(derivationResult.kekEncryptionKey(), derivationResult.kekMacKey());
        } else {
            return null;
        }
    }

    public SecureChannel sessionCrypto() {
        // Each call asks the factory for a channel built from this result.
        return SecureChannelFactory.createSecureChannel(this);
    }
}
