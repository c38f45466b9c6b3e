/*
 * Checks the card's cryptogram before accepting a pseudo-random General Authenticate challenge.
 * The cryptogram is read from the response template's secondary tag and checked against the
 * counter, using the authentication keys chosen for the given selection. Only after that check
 * does parsing pass to the plain get-challenge logic.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.AuthTemplate;
import app.crypto.CryptogramUtils;

import com.assaabloy.seos.access.auth.SymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * A class corresponding to the initial {@code get challenge} step defined in the Pseudo Random <b>General Authenticate</b> command.
 */
class PseudoRandomGetChallenge extends GetChallenge {

    private final short counter;
    private final SymmetricKeyPair authenticationCrypto;

    PseudoRandomGetChallenge(SymmetricAuthenticationKeyset keyset, short counter, SelectionResult selection) {
        super(keyset);
        this.counter = counter;
        // The keys are resolved once, from the selection passed in, so that selection must be the
        // one the card's answer will be checked against.
        this.authenticationCrypto = keyset.authenticationKeys(selection);
    }

    @Override
    public byte[] parseResponse(byte[] bytes) {
        AuthTemplate authResponseTemplate = AuthTemplate.parse(bytes);
        byte[] response = authResponseTemplate.getTagValue(AuthTemplate.secondaryTag);
        // The check runs before the parent parse, so the parent's result is reached only after
        // checkCryptogram returns.
        CryptogramUtils.checkCryptogram(authenticationCrypto, response, counter, "R.ICC");
        // The parent receives the full original bytes, not only the secondary tag value read
        // above.
        return super.parseResponse(bytes);
    }

}
