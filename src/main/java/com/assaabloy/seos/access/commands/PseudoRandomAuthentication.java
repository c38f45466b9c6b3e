package com.assaabloy.seos.access.commands;

import app.crypto.AuthNonces;
import app.crypto.SecureChannel;
import crypto.SecureChannelFactory;
import app.crypto.KeyDiversifier;
import app.crypto.AuthTemplate;
import app.crypto.CryptogramUtils;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.SymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.util.ArrayUtils;

import java.util.Arrays;

/**
 * Mutual authentication where the ICC values are derived from the authentication keys and a counter.
 */
public class PseudoRandomAuthentication implements Command<SecureChannel> {

    private final SymmetricAuthenticationKeyset symmetricAuthenticationKeyset;
    private final short counter;
    private final SelectionResult selectionResult;
    private final SymmetricKeyPair authenticationKeys;
    /**
     * IFD (Interface Device) key
     */
    private byte[] keyIfd;
    /**
     * ICC key, derived from the authentication keys and the counter
     */
    private byte[] keyIcc;
    /**
     * Random IFD (Interface Device)
     */
    private byte[] randomIfd;
    /**
     * Random ICC, derived from the authentication keys and the counter
     */
    private byte[] randomIcc;

    /**
     * @param symmetricAuthenticationKeyset Authentication keyset handle
     * @param counter                       A counter, used as a short
     * @param selectionResult               A SelectionResult object obtained from a card applet selection command
     */
    PseudoRandomAuthentication(SymmetricAuthenticationKeyset symmetricAuthenticationKeyset, int counter, SelectionResult selectionResult, boolean extended) {
        this.symmetricAuthenticationKeyset = symmetricAuthenticationKeyset;
        this.counter = (short) counter;
        this.selectionResult = selectionResult;
        this.authenticationKeys = symmetricAuthenticationKeyset.authenticationKeys(selectionResult);

        this.keyIfd = CryptogramUtils.generateChallenge16(extended);
        this.randomIfd = CryptogramUtils.generateChallenge8(extended);

        KeyDiversifier.DiversifiedKeys keys = KeyDiversifier.diversify(authenticationKeys, this.counter);
        keyIcc = keys.getKeyIcc();
        randomIcc = keys.getCryptogram();
    }

    /**
     * Restores the IFD randoms from a received mutual authentication APDU command.
     */
    public void initIfdRandomsFromApduCommand(ApduCommand mutualAuthenticationCommand) {
        AuthTemplate authentication = AuthTemplate.parse(mutualAuthenticationCommand.getData());
        byte[] cryptogram = authentication.getTagValue(AuthTemplate.tertiaryTag);
        // Truncate MAC
        cryptogram = Arrays.copyOf(cryptogram, cryptogram.length - 8);

        byte[] eRandomIfd = authenticationKeys.encryptionKey().decrypt(cryptogram, new byte[authenticationKeys.encryptionAlgorithm().blockSize()], false);

        this.randomIfd = Arrays.copyOfRange(eRandomIfd, 0, 8);
        this.keyIfd = Arrays.copyOfRange(eRandomIfd, 16, 32);

    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        AuthTemplate authentication = CryptogramUtils.buildCryptogram(authenticationKeys, randomIfd, randomIcc, keyIfd);

        return SeosApduFactory.mutualAuthenticationCommand(symmetricAuthenticationKeyset.keyReference(), authentication.toBytes2());
    }

    @Override
    public SecureChannel parseResponse(byte[] responseData) {
        if (responseData != null) {
            CryptogramUtils.verifyAuthResponseWithCounter(responseData, authenticationKeys, counter, randomIfd);
        }
        final AuthNonces sessionNonces = new AuthNonces(randomIfd, randomIcc, keyIfd, keyIcc);
        return SecureChannelFactory.create(selectionResult.encryptionAlgorithm(),
                selectionResult.hashAlgorithm(), sessionNonces);
    }

    byte[] getKeyIcc() {
        return ArrayUtils.copy(keyIcc);
    }

    byte[] getRandomIcc() {
        return ArrayUtils.copy(randomIcc);
    }

}
