/*
 * Sends the terminal's ephemeral-exchange response to the card in an ECC general-authenticate
 * APDU. The card's reply is accepted only when it carries the secondary tag, and is then returned
 * whole.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.AuthTemplate;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosException;

class AkeInTerminalModeEphemeralExchangeToCard implements Command<byte[]> {

    private final byte[] ephemeralExchangeTerminalResponse;
    private final KeyNumber cardKeyNumber;
    private final boolean isCardGlobalKey;

    AkeInTerminalModeEphemeralExchangeToCard(byte[] ephemeralExchangeTerminalResponse, KeyNumber cardKeyNumber, boolean isCardGlobalKey) {
        this.ephemeralExchangeTerminalResponse = ephemeralExchangeTerminalResponse;
        this.cardKeyNumber = cardKeyNumber;
        this.isCardGlobalKey = isCardGlobalKey;
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        // The stored bytes are forwarded as given, without being parsed, checked or rebuilt in
        // this class.
        ApduCommand command = SeosApduFactory.generalAuthenticateEcc(cardKeyNumber.keyReference(isCardGlobalKey));
        command.setData(ephemeralExchangeTerminalResponse);
        return command;
    }

    @Override
    public byte[] parseResponse(byte[] responseData) {
        AuthTemplate template = AuthTemplate.parse(responseData);
        // A reply without the secondary tag is rejected with SeosException; no other tags are
        // inspected before the raw response is returned.
        if (!template.hasTag(AuthTemplate.secondaryTag)) {
            throw new SeosException("Invalid response, expected challenge tag in the authentication template");
        }

        return responseData;
    }

}
