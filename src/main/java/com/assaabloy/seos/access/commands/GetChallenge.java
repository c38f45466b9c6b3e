/*
 * Requests a challenge from the card for a symmetric keyset. createCommand sends a challenge APDU
 * with the keyset's key reference and an authentication template built from the secondary tag.
 * parseResponse takes the value under that same tag out of the reply. The returned bytes are what
 * MutualAuthentication's constructor expects as its random ICC.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.AuthTemplate;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.SymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

/**
 * A card challenge command
 */
class GetChallenge implements Command<byte[]> {

    private final SymmetricAuthenticationKeyset symmetricAuthenticationKeyset;

    /**
     * @param keyset A symmetric authentication key set
     */
    GetChallenge(SymmetricAuthenticationKeyset keyset) {
        this.symmetricAuthenticationKeyset = keyset;
    }

    /**
     * {@inheritDoc}
     *
     * @return - command to retrieve the card challenge
     */
    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        // The request template is built from the secondary tag, which is the same tag the response
        // must carry.
        AuthTemplate challengeRequestTemplate = new AuthTemplate(AuthTemplate.secondaryTag);
        return SeosApduFactory.getChallengeCommand(symmetricAuthenticationKeyset.keyReference(),
                challengeRequestTemplate.toBytes2());
    }

    @Override
    public byte[] parseResponse(byte[] responseData) {
        AuthTemplate response = AuthTemplate.parse(responseData);
        // A reply without the secondary tag is rejected with a SeosException instead of producing
        // null or empty bytes.
        if (!response.hasTag(AuthTemplate.secondaryTag)) {
            throw new SeosException("Invalid response, expected challenge tag in the authentication template");
        }
        return response.getTagValue(AuthTemplate.secondaryTag);
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public String toString() {
        return "Get Challenge {" +
                "symmetricAuthenticationKeyset=" + HexUtils.toHex(symmetricAuthenticationKeyset.keyReference()) +
                '}';
    }
}
