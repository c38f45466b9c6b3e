package crypto;

import app.crypto.AuthNonces;
import app.crypto.SecureChannel;
import app.crypto.SecureSession;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;

/**
 * Creates the secure messaging channel of an authenticated session.
 */
public final class SecureChannelFactory {

    private SecureChannelFactory() {
    }

    /**
     * @param result keys and send sequence counter of an established (or resumed) session
     * @return the secure channel using them
     */
    public static SecureChannel createSecureChannel(SessionEstablishmentResult result) {
        KeyDerivationResult keys = result.derivationResult();
        return new SecureSession(result.encryptionAlgorithm(), keys.encryptionKey(), keys.macKey(),
                keys.kekEncryptionKey(), keys.kekMacKey(), result.sendSequenceCounter());
    }

    /**
     * @param encryptionAlgorithm algorithm of the selected ADF
     * @param hashAlgorithm hash algorithm of the selected ADF
     * @param nonces the nonces exchanged in the mutual authentication
     * @return the secure channel with session keys derived from the nonces
     */
    public static SecureChannel create(EncryptionAlgorithm encryptionAlgorithm, HashAlgorithm hashAlgorithm,
                                       AuthNonces nonces) {
        return SecureSession.create(encryptionAlgorithm, hashAlgorithm, nonces);
    }
}
