/*
 * Second step of the privacy key agreement. It uses the card ephemeral key returned by the earlier
 * ephemeral exchange. createCommand derives a label-0 key from the terminal ephemeral private key
 * and sends the terminal certificate encrypted under it. parseResponse hands the card's
 * primary-tag value and the stored card key to the base class, which derives the session channel.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.SecureChannel;
import app.crypto.AuthTemplate;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.AsymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

class AkeWithPrivacyCertificateExchange extends AkeCommandBase<SecureChannel> {

    /**
     * Set once at construction and used by both createCommand and parseResponse.
     */
    private byte[] cardEphemeralPublicKey;

    AkeWithPrivacyCertificateExchange(AsymmetricAuthenticationKeyset asymmetricAuthenticationKeyset, boolean useDynamicKek, byte[] cardEphemeralPublicKey) {
        super(asymmetricAuthenticationKeyset, useDynamicKek);
        DataValidator.notNull(asymmetricAuthenticationKeyset, "akeGenesisKeyset");
        // Empty keys are rejected; a key shorter than 9 bytes is still accepted, and its identity
        // bytes are then zero-padded by copyOfRange.
        DataValidator.notEmpty(cardEphemeralPublicKey, "cardEphemeral");

        this.cardEphemeralPublicKey = cardEphemeralPublicKey;
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        final ApduCommand command = SeosApduFactory.generalAuthenticateEcc(authenticationKeyset().keyReference());
        final byte[] terminalCertificate = authenticationKeyset().terminalCertificate().encoded();
        final byte[] terminalEphemeralPublicKeyX = Arrays.copyOf(authenticationKeyset().terminalEphemeralKey().getX(), IDENTITY_LENGTH);
        final byte[] cardEphemeralPublicKeyX = Arrays.copyOfRange(cardEphemeralPublicKey, 1, IDENTITY_LENGTH + 1);

        // This context uses the terminal ephemeral X, while the base class's transport-key context
        // uses the terminal static X; both drop byte 0 of the card key.
        final SymmetricKey kekEnc = (SymmetricKey) authenticationKeyset().terminalEphemeralKey().getPrivateKey().deriveKeys(
                cardEphemeralPublicKey,
                new FluentOutputStream()
                        .write(ALGORITHM_CONSTANT)
                        .write(terminalEphemeralPublicKeyX)
                        .write(cardEphemeralPublicKeyX)
                        .toByteArray(),
                K0_LABEL)
                .get(K0_LABEL);

        // Encryption uses an all-zero 16-byte IV, the same as decryption in the base class.
        final byte[] encryptedCertificate = encryptCertificate(kekEnc, terminalCertificate);

        FluentOutputStream encryptedCertTag = new FluentOutputStream()
                .write(ENCRYPTED_CERT_TAG)
                .writeLength(encryptedCertificate.length)
                .write(encryptedCertificate);

        // The template length covers only the encrypted-certificate block, because no public key
        // is sent in this step.
        FluentOutputStream cmd = new FluentOutputStream()
                .write(AuthTemplate.authTemplateTag.toBytes())
                .writeLength(encryptedCertTag.size())
                .write(encryptedCertTag.toByteArray());

        command.setData(cmd.toByteArray());
        return command;
    }

    @Override
    public SecureChannel parseResponse(byte[] responseData) {
        AuthTemplate template = AuthTemplate.parse(responseData);
        SessionEstablishmentResult result = parseResponseWithPrivacy(cardEphemeralPublicKey, template);
        return result.sessionCrypto();
    }

}
