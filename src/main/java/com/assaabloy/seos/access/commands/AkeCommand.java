/*
 * Runs the non-privacy key agreement in a single exchange. createCommand sends the terminal
 * certificate and the terminal ephemeral public key. parseResponse hands the card's reply to the
 * base class, which reads the card ephemeral key and the encrypted card certificate, derives the
 * session keys and returns them as a secure channel.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.SecureChannel;
import app.crypto.AuthTemplate;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.AsymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

class AkeCommand extends AkeCommandBase<SecureChannel> {

    AkeCommand(AsymmetricAuthenticationKeyset asymmetricAuthenticationKeyset, boolean useDynamicKek) {
        super(asymmetricAuthenticationKeyset, useDynamicKek);
    }

    /**
     * Command for ake.
     * @return Command for ake
     */
    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        ApduCommand command = SeosApduFactory.akeCommand(authenticationKeyset().keyReference());
        byte[] terminalCertificate = authenticationKeyset().terminalCertificate().encoded();
        FluentOutputStream terminalCertTag = new FluentOutputStream()
                .write(AkeCommandBase.CERTIFICATE_TAG)
                .writeLength(terminalCertificate.length)
                .write(terminalCertificate);
        FluentOutputStream terminalPublicKeyTag = ephemeralPublicKey();
        // The outer template length is the combined size of both inner blocks, read through size()
        // after they are built, so a change to either block's content is counted automatically.
        FluentOutputStream dataKeyAgreementKey = new FluentOutputStream()
                .write(AuthTemplate.authTemplateTag.toBytes())
                .writeLength(terminalCertTag.size() + terminalPublicKeyTag.size())
                .write(terminalCertTag.toByteArray())
                .write(terminalPublicKeyTag.toByteArray());
        command.setData(dataKeyAgreementKey.toByteArray());
        return command;
    }

    /**
     * Command for ake parsing.
     * @return Secure channel
     */
    @Override
    public SecureChannel parseResponse(byte[] responseData) {
        AuthTemplate template = AuthTemplate.parse(responseData);
        // Any failure during key derivation or certificate parsing reaches the caller as a
        // SeosException thrown by the base class.
        SessionEstablishmentResult derivedKeys = parseResponseNoPrivacy(template);
        return derivedKeys.sessionCrypto();
    }

}
