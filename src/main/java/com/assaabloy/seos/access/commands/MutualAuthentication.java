/*
 * Performs the mutual authentication step that follows GetChallenge, using symmetric keys. The
 * constructor checks its inputs, copies the card's random, derives the authentication keys from
 * the keyset and the selection result, and generates the terminal's key and random. createCommand
 * builds a cryptogram from these values. parseResponse verifies the card's reply with the same
 * randoms and turns the four values into a SecureChannel. One instance must serve both calls,
 * because a new instance generates new terminal values.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.AuthNonces;
import app.crypto.SecureChannel;
import crypto.SecureChannelFactory;
import app.crypto.AuthTemplate;
import app.crypto.CryptogramUtils;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.SymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

/**
 * A card cryptogram command that mutually authenticates the IFD and the ICC
 */
class MutualAuthentication implements Command<SecureChannel> {

    private static final int RANDOM_LENGTH = 8;

    private final SelectionResult selectionResult;

    private final byte[] randomIcc;
    private final SymmetricKeyPair authenticationKeys;
    private final byte keyReference;
    private final byte[] randomIfd;
    private final byte[] keyIfd;


    /**
     * @param keysetRef       Symmetric keys used for authentication
     * @param randomIcc       Random ICC data returned by the card as a result of the {@link GetChallenge}
     *                        command
     * @param selectionResult The result of the applet selection
     */
    MutualAuthentication(SymmetricAuthenticationKeyset keysetRef, byte[] randomIcc, SelectionResult selectionResult, boolean extended) {
        if (keysetRef == null)
            throw new SeosException("Mutual authentication requires an authentication key");
        if (randomIcc == null || randomIcc.length == 0)
            throw new SeosException("Random ICC must be initialized");
        if (selectionResult == null)
            throw new SeosException("Mutual authentication requires a selectionResult");

        // Copied so that later changes to the caller's array cannot alter the nonce used in the
        // cryptogram and in verification.
        this.randomIcc = Arrays.copyOf(randomIcc, randomIcc.length);
        this.selectionResult = selectionResult;
        this.keyReference = keysetRef.keyReference();
        this.authenticationKeys = keysetRef.authenticationKeys(selectionResult);

        // Generated once per instance. createCommand, parseResponse and the getters all reuse
        // these same values.
        this.keyIfd = CryptogramUtils.generateChallenge16(extended);
        this.randomIfd = CryptogramUtils.generateChallenge8(extended);
    }

    /**
     * {@inheritDoc}
     *
     * @return - command to authenticate the IFD to the ICC
     */
    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        // Uses the selection result from the constructor; the argument passed to this method is
        // ignored.
        AuthTemplate authentication = CryptogramUtils.buildCryptogram(
                authenticationKeys, randomIfd, randomIcc, keyIfd);

        return SeosApduFactory.mutualAuthenticationCommand(
                keyReference, authentication.toBytes2());
    }

    @Override
    public SecureChannel parseResponse(byte[] responseData) {
        // The verified plaintext's bytes from index 16 onward become the ICC key. For example, a
        // 32-byte plaintext gives a 16-byte key.
        byte[] plaintext = CryptogramUtils.verifyAuthResponse(responseData, authenticationKeys, randomIcc, randomIfd);
        // Everything after the first 16 bytes is the ICC key
        byte[] keyIcc = Arrays.copyOfRange(plaintext, 16, plaintext.length);
        final AuthNonces sessionNonces = new AuthNonces(randomIfd, randomIcc, keyIfd, keyIcc);
        return SecureChannelFactory.create(selectionResult.encryptionAlgorithm(),
                selectionResult.hashAlgorithm(), sessionNonces);
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public String toString() {
        return "Mutual Authentication {" +
                "authenticationKeyset=" + HexUtils.toHex(keyReference) +
                '}';
    }


    /**
     * Returns a copy so that callers cannot change the nonce that verification depends on.
     */
    byte[] getRandomIfd() {
        return Arrays.copyOf(randomIfd, randomIfd.length);
    }

    byte[] getKeyIfd() {
        return Arrays.copyOf(keyIfd, keyIfd.length);
    }
}
