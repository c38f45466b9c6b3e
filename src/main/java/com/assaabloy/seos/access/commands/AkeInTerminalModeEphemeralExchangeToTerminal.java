/*
 * Starts the terminal-mode exchange by sending a terminal-mode ECC general-authenticate APDU. Its
 * data is an authentication template holding only the secondary tag followed by a single zero
 * byte. The whole reply is returned once it is seen to contain the secondary tag.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.AuthTemplate;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import org.bouncycastle.util.Arrays;

class AkeInTerminalModeEphemeralExchangeToTerminal implements Command<byte[]> {

    private static final byte[] CHALLENGE_TAG_CONTENT =  new byte[] {0x00};
    /**
     * Secondary-tag bytes followed by the zero byte; the total length of this array is what the
     * outer template length records.
     */
    private static final byte[] CALLENGE_TAG = Arrays.concatenate(AuthTemplate.secondaryTag.toBytes(), CHALLENGE_TAG_CONTENT);
    private final KeyNumber keyNumber;
    /**
     * Chooses between the global and non-global key reference of the key number.
     */
    private final boolean global;

    AkeInTerminalModeEphemeralExchangeToTerminal(KeyNumber keyNumber, boolean global) {
        this.keyNumber = keyNumber;
        this.global = global;
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        // Unlike the other terminal-mode commands, this one builds its own payload instead of
        // forwarding bytes from an earlier response.
        ApduCommand command = SeosApduFactory.generalAuthenticateEccTerminalMode(keyNumber.keyReference(global));
        command.setData(new FluentOutputStream()
                .write(AuthTemplate.authTemplateTag.toBytes())
                .writeLength(CALLENGE_TAG.length)
                .write(CALLENGE_TAG)
                .toByteArray());
        return command;
    }

    @Override
    public byte[] parseResponse(byte[] responseData) {
        AuthTemplate template = AuthTemplate.parse(responseData);
        if (!template.hasTag(AuthTemplate.secondaryTag)) {
            throw new SeosException("Invalid response, expected challenge tag in the authentication template");
        }

        return responseData;
    }

}
