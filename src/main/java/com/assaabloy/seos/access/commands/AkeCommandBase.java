/*
 * Holds the key agreement shared by the AKE commands. Subclasses build request data with
 * ephemeralPublicKey and encryptCertificate, and pass the card's reply to parseResponse through
 * the privacy or non-privacy entry point. parseResponse derives transport keys from the terminal
 * static key, decrypts and parses the card certificate, then derives session keys from the
 * terminal ephemeral key and the certificate's public point. Every context starts with the
 * algorithm constant and 8-byte X-coordinate identities.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.AuthTemplate;

import com.assaabloy.seos.access.auth.AsymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.InvalidSignatureException;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.AkeCertificate;
import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;
import java.util.Map;

abstract class AkeCommandBase<T> implements Command<T> {

    /**
     * Number of leading X-coordinate bytes used as an identity in every derivation context.
     */
    static final int IDENTITY_LENGTH = 8;
    static final byte[] ALGORITHM_CONSTANT = HexUtils.toBytes("0909");

    static final byte K0_LABEL = 0;
    private static final byte K1_LABEL = 1;
    private static final byte K2_LABEL = 2;
    private static final byte ENC_LABEL = 4;
    private static final byte MAC_LABEL = 6;
    private static final byte KEK_ENC_LABEL = 5;
    private static final byte KEK_MAC_LABEL = 7;
    static final byte CERTIFICATE_TAG = (byte) 0xA0;
    static final byte ENCRYPTED_CERT_TAG = (byte) 0x80;
    private static final byte PUBLIC_KEY_TAG = (byte) 0x81;
    private static final byte PUBLIC_KEY_ENCODING = (byte) 0x04;
    private static final int PUBLIC_KEY_ENCODED_LENGTH = 65;

    /**
     * When true, two extra key-encryption labels are derived, so the session result also carries
     * KEK keys.
     */
    private final boolean useDynamicKek;
    private final AsymmetricAuthenticationKeyset asymmetricAuthenticationKeyset;

    AkeCommandBase(AsymmetricAuthenticationKeyset asymmetricAuthenticationKeyset, boolean useDynamicKek) {
        DataValidator.notNull(asymmetricAuthenticationKeyset, "akeGenesisKeyset");
        this.asymmetricAuthenticationKeyset = asymmetricAuthenticationKeyset;
        this.useDynamicKek = useDynamicKek;
    }

    /**
     * These commands produce the session keys themselves, so none of them is sent under secure
     * messaging.
     */
    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    /**
     * Privacy flow: the card ephemeral key came from an earlier exchange, so only the primary-tag
     * value is read here; any checked or runtime failure is rethrown as SeosException.
     */
    SessionEstablishmentResult parseResponseWithPrivacy(byte[] cardEphemeralPublicKey, AuthTemplate template) {
        byte[] encryptedChallenge = template.getTagValue(AuthTemplate.primaryTag);
        try {
            return parseResponse(cardEphemeralPublicKey, encryptedChallenge);
        } catch (Exception e) {
            throw new SeosException(e);
        }
    }

    /**
     * Non-privacy flow: the card ephemeral key (secondary tag) and the encrypted certificate
     * (primary tag) both come from this one response.
     */
    SessionEstablishmentResult parseResponseNoPrivacy(AuthTemplate template) {
        byte[] cardEphemeralPublicKey = template.getTagValue(AuthTemplate.secondaryTag);
        byte[] encryptedCert = template.getTagValue(AuthTemplate.primaryTag);
        try {
            return parseResponse(cardEphemeralPublicKey, encryptedCert);
        } catch (Exception e) {
            throw new SeosException(e);
        }
    }

    SessionEstablishmentResult parseResponse(byte[] cardEphemeralPublicKey, byte[] encryptedCert) throws InvalidSignatureException {
        final byte[] terminalEphemeralPublicKeyX = Arrays.copyOf(asymmetricAuthenticationKeyset.terminalEphemeralKey().getX(), IDENTITY_LENGTH);
        final byte[] terminalStaticPublicKeyX = Arrays.copyOf(asymmetricAuthenticationKeyset.terminalStaticKey().getX(), IDENTITY_LENGTH);
        // Byte 0 of the card key is skipped, the same position this class fills with an encoding
        // byte for its own key; if the array has fewer than 9 bytes, copyOfRange zero-pads the
        // identity.
        final byte[] cardEphemeralPublicKeyX = Arrays.copyOfRange(cardEphemeralPublicKey, 1, IDENTITY_LENGTH + 1);
        final Map<Byte, SymmetricKey> derivedStaticKeys = asymmetricAuthenticationKeyset.terminalStaticKey().deriveKeys(
                cardEphemeralPublicKey,
                new FluentOutputStream()
                        .write(ALGORITHM_CONSTANT)
                        .write(terminalStaticPublicKeyX)
                        .write(cardEphemeralPublicKeyX)
                        .toByteArray(),
                K1_LABEL, K2_LABEL);
        // mac0 is the CMAC of one zero byte under the label-2 key; it and the certificate
        // decryption must happen before the static keys are destroyed.
        final byte[] mac0Value = derivedStaticKeys.get(K2_LABEL).cmac(new byte[1]);
        final AkeCertificate authenticatedCertificate = decryptCertificate(derivedStaticKeys.get(K1_LABEL), encryptedCert);
        derivedStaticKeys.values().forEach(SymmetricKey::destroy);
        final byte[] keyLabels;
        if (useDynamicKek) {
            keyLabels = new byte[]{ENC_LABEL, MAC_LABEL, KEK_ENC_LABEL, KEK_MAC_LABEL};
        } else {
            keyLabels = new byte[]{ENC_LABEL, MAC_LABEL};
        }
        final byte[] macContext = new FluentOutputStream()
                .write(ALGORITHM_CONSTANT)
                .write(terminalStaticPublicKeyX)
                .write(cardEphemeralPublicKeyX)
                .write(terminalEphemeralPublicKeyX)
                .write(mac0Value)
                .toByteArray();
        // Session keys come from the terminal ephemeral key and the public point of the
        // certificate just parsed, with mac0 bound into the context.
        final Map<Byte, SymmetricKey> derivedEphemeralKeys = asymmetricAuthenticationKeyset.terminalEphemeralKey().deriveKeys(
                authenticatedCertificate.publicPoint(),
                macContext,
                keyLabels);
        final byte[] transcriptContext = new FluentOutputStream()
                .write(ALGORITHM_CONSTANT)
                .write(terminalStaticPublicKeyX)
                .write(cardEphemeralPublicKeyX)
                .write(terminalEphemeralPublicKeyX)
                .write(SeosConstants.getSeosRootOid())
                .toByteArray();
        // The transcript is a CMAC under the session MAC key over the identity context followed by
        // the root OID.
        final byte[] transcript = derivedEphemeralKeys.get(MAC_LABEL)
                .cmac(transcriptContext);
        // Without dynamic KEK the KEK labels were never requested, so the map holds no KEK
        // entries.
        return new SessionEstablishmentResult(
                EncryptionAlgorithm.AES_128,
                new KeyDerivationResult(
                        derivedEphemeralKeys.get(ENC_LABEL),
                        derivedEphemeralKeys.get(MAC_LABEL),
                        derivedEphemeralKeys.get(KEK_ENC_LABEL),
                        derivedEphemeralKeys.get(KEK_MAC_LABEL)),
                transcript);
    }

    AsymmetricAuthenticationKeyset authenticationKeyset() {
        return asymmetricAuthenticationKeyset;
    }

    /**
     * Uses an all-zero 16-byte IV; AkeCertificate.parse receives the card root public key and may
     * throw InvalidSignatureException, which the callers wrap.
     */
    private AkeCertificate decryptCertificate(SymmetricKey transportKey, byte[] encryptedCertificate) throws InvalidSignatureException {
        final byte[] iv = new byte[16];
        final byte[] plaintext = transportKey.decrypt(encryptedCertificate, iv, true);
        return AkeCertificate.parse(plaintext, asymmetricAuthenticationKeyset.cardRootPublicKey());
    }

    byte[] encryptCertificate(SymmetricKey sharedKey, byte[] certificate) {
        final byte[] iv = new byte[16];
        return sharedKey.encrypt(certificate, iv, true);
    }

    /**
     * Writes the tag, a fixed length of 65, the encoding byte, then X and Y; the stated length
     * fits the content only when X and Y together are 64 bytes.
     */
    FluentOutputStream ephemeralPublicKey() {
        return new FluentOutputStream()
                .write(PUBLIC_KEY_TAG)
                .writeLength(PUBLIC_KEY_ENCODED_LENGTH)
                .write(PUBLIC_KEY_ENCODING)
                .write(asymmetricAuthenticationKeyset.terminalEphemeralKey().getX())
                .write(asymmetricAuthenticationKeyset.terminalEphemeralKey().getY());
    }

}
