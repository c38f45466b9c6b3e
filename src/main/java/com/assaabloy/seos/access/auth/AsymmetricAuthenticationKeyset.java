package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.crypto.EccKeyPairImpl;
import com.assaabloy.seos.access.crypto.EccPublicKey;
import com.assaabloy.seos.access.domain.AkeCertificate;

/**
 * Keys of the terminal for the authenticated key exchange (AKE) on P-256.
 */
public interface AsymmetricAuthenticationKeyset extends AuthenticationKeyset {

    AkeCertificate terminalCertificate();

    EccKeyPairImpl terminalEphemeralKey();

    EccKeyPairImpl terminalStaticKey();

    /**
     * @return the root key that signs card certificates.
     */
    EccPublicKey cardRootPublicKey();
}
