/*
 * Forwards a terminal's encrypted-certificate response to the card as the data of an ECC
 * general-authenticate APDU. It then checks that the card's reply contains the primary tag and
 * returns the reply unchanged, so a caller can forward it.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.AuthTemplate;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosException;

class AkeInTerminalModeCertificateExchangeToCard implements Command<byte[]> {

    private final byte[] terminalEncryptedCertificateResponse;
    private final KeyNumber cardKeyNumber;
    private final boolean isCardGlobalKey;

    AkeInTerminalModeCertificateExchangeToCard(byte[] terminalEncryptedCertificateResponse, KeyNumber cardKeyNumber, boolean isCardGlobalKey) {
        this.terminalEncryptedCertificateResponse = terminalEncryptedCertificateResponse;
        this.cardKeyNumber = cardKeyNumber;
        this.isCardGlobalKey = isCardGlobalKey;
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        // Whether the card key is global decides which key reference the KeyNumber supplies.
        ApduCommand command = SeosApduFactory.generalAuthenticateEcc(cardKeyNumber.keyReference(isCardGlobalKey));
        command.setData(terminalEncryptedCertificateResponse);
        return command;
    }

    @Override
    public byte[] parseResponse(byte[] responseData) {
        AuthTemplate template = AuthTemplate.parse(responseData);
        if (!template.hasTag(AuthTemplate.primaryTag)) {
            throw new SeosException("Invalid response, expected encrypted certificate tag in the authentication template");
        }

        // Only the presence of the primary tag is checked; the whole response is returned, not the
        // value of that tag.
        return responseData;
    }

}
