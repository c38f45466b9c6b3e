/*
 * Sends the card's response to the terminal side with the terminal-mode ECC general-authenticate
 * APDU and turns the reply into a secure channel. The session keys are taken directly from tags in
 * the reply, not derived locally. Each key is wrapped as an AES-128 SymmetricKeyBc and combined
 * with the received transcript into a SessionEstablishmentResult.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.SecureChannel;
import app.crypto.AuthTemplate;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosException;

class AkeInTerminalModeSessionCrypto implements Command<SecureChannel> {

    private final byte[] cardResponse;
    private final KeyNumber keyNumber;
    private final boolean global;

    AkeInTerminalModeSessionCrypto(byte[] cardResponse, KeyNumber keyNumber, boolean global) {
        this.cardResponse = cardResponse;
        this.keyNumber = keyNumber;
        this.global = global;
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        ApduCommand command = SeosApduFactory.generalAuthenticateEccTerminalMode(keyNumber.keyReference(global));
        command.setData(cardResponse);
        return command;
    }

    @Override
    public SecureChannel parseResponse(byte[] responseData) {
        AuthTemplate template = AuthTemplate.parse(responseData);
        // The nested-list tag is the only tag whose presence is enforced before the key and
        // transcript tags are read.
        if (!template.hasTag(AuthTemplate.nestedListTag)) {
            throw new SeosException("Invalid response, expected session keys tag in the authentication template");
        }

        SymmetricKeyBc sessionEnc = new SymmetricKeyBc(EncryptionAlgorithm.AES_128, template.getTagValue(AuthTemplate.alternateTag));
        SymmetricKeyBc sessionMac = new SymmetricKeyBc(EncryptionAlgorithm.AES_128, template.getTagValue(AuthTemplate.secondaryKeyTag));

        SymmetricKeyBc kekEnc = null;
        SymmetricKeyBc kekMac = null;
        // KEK keys are used only when both of their tags are present. For example, a reply with
        // the alternate tertiary tag but no quaternary tag reads neither KEK value and builds the
        // two-key result.
        boolean useKek = template.hasTag(AuthTemplate.alternateTertiaryTag) && template.hasTag(AuthTemplate.quaternaryTag);
        if(useKek) {
            kekEnc = new SymmetricKeyBc(EncryptionAlgorithm.AES_128, template.getTagValue(AuthTemplate.alternateTertiaryTag));
            kekMac = new SymmetricKeyBc(EncryptionAlgorithm.AES_128, template.getTagValue(AuthTemplate.quaternaryTag));
        }

        // The transcript is taken exactly as sent by the terminal side, not recomputed here.
        byte[] transcript = template.getTagValue(AuthTemplate.quinaryTag);
        return new SessionEstablishmentResult(
                EncryptionAlgorithm.AES_128,
                useKek ? new KeyDerivationResult(sessionEnc, sessionMac, kekEnc, kekMac): new KeyDerivationResult(sessionEnc, sessionMac),
                transcript).sessionCrypto();
    }

}
