/*
 * First step of the privacy key agreement. It sends only the terminal ephemeral public key inside
 * an authentication template and returns the card's secondary-tag value, for use as the card
 * ephemeral key in a later exchange.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.AuthTemplate;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.AsymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

class AkeWithPrivacyEphemeralExchange extends AkeCommandBase<byte[]> {

    AkeWithPrivacyEphemeralExchange(AsymmetricAuthenticationKeyset asymmetricAuthenticationKeyset, boolean useDynamicKek) {
        super(asymmetricAuthenticationKeyset, useDynamicKek);
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        ApduCommand command = SeosApduFactory.generalAuthenticateEcc(authenticationKeyset().keyReference());
        FluentOutputStream publicKeyTag = ephemeralPublicKey();

        // No certificate is included, so the outer length is just the size of the public-key
        // block.
        FluentOutputStream cmd = new FluentOutputStream()
                .write(AuthTemplate.authTemplateTag.toBytes()).writeLength(publicKeyTag.size())
                .write(publicKeyTag.toByteArray());

        command.setData(cmd.toByteArray());
        return command;
    }

    @Override
    public byte[] parseResponse(byte[] responseData) {
        AuthTemplate template = AuthTemplate.parse(responseData);
        if (!template.hasTag(AuthTemplate.secondaryTag)) {
            throw new SeosException("Invalid response, expected challenge tag in the authentication template");
        }

        // Unlike the terminal-mode commands, only this tag's value is returned, not the whole
        // response.
        return template.getTagValue(AuthTemplate.secondaryTag);
    }

}
