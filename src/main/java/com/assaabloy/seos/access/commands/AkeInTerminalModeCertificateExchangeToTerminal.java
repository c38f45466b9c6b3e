/*
 * Passes the card's ephemeral-exchange response to the terminal side in a terminal-mode ECC
 * general-authenticate APDU. The reply comes back untouched once it is seen to contain the primary
 * tag.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.AuthTemplate;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosException;

class AkeInTerminalModeCertificateExchangeToTerminal implements Command<byte[]> {

    private final byte[] ephemeralResponseFromCard;
    private final KeyNumber keyNumber;
    private final boolean isTerminalGlobalKey;

    AkeInTerminalModeCertificateExchangeToTerminal(byte[] ephemeralResponseFromCard, KeyNumber keyNumber, boolean isTerminalGlobalKey) {
        this.ephemeralResponseFromCard = ephemeralResponseFromCard;
        this.keyNumber = keyNumber;
        this.isTerminalGlobalKey = isTerminalGlobalKey;
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        // The isTerminalGlobalKey flag selects which key reference the KeyNumber supplies.
        ApduCommand command = SeosApduFactory.generalAuthenticateEccTerminalMode(keyNumber.keyReference(isTerminalGlobalKey));
        command.setData(ephemeralResponseFromCard);
        return command;
    }

    @Override
    public byte[] parseResponse(byte[] responseData) {
        AuthTemplate template = AuthTemplate.parse(responseData);
        if (!template.hasTag(AuthTemplate.primaryTag)) {
            throw new SeosException("Invalid response, expected encrypted certificate tag in the authentication template");
        }
        // The raw bytes are returned instead of the extracted encrypted certificate, so a caller
        // can forward the complete template.
        return responseData;
    }

}
