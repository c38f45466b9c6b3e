/*
 * Runs the reverse terminal-privacy key exchange over two sessions: the terminal session issues
 * requests and the card session forwards them, each side's response becoming the next command's
 * input. The inherited loop interleaves the two lists by index: terminal ephemeral request, card
 * ephemeral forward, terminal certificate request, card certificate forward, then the terminal
 * session crypto request on the terminal session. Terminal commands use the terminal key number
 * and global key from the parameters, card commands the card ones.
 */
package com.assaabloy.seos.access.auth;

import app.crypto.SecureChannel;

import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.TerminalAkeParameters;
import com.assaabloy.seos.access.commands.AuthenticatedKeyExchangeCommands;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.util.CommandCreator;

import java.util.Arrays;
import java.util.List;

/**
 * A variant of asymmetric authentication with terminal privacy enabled, but where the command chain is executed as follows:
 * (1) Terminal pair: {@link AuthenticatedKeyExchangeCommands.ReverseTerminalPrivacy#terminalEphemeralExchangeRequest}
 * (2) Card pair:     {@link AuthenticatedKeyExchangeCommands.ReverseTerminalPrivacy#cardEphemeralExchangeForward}
 * (3) Terminal pair: {@link AuthenticatedKeyExchangeCommands.ReverseTerminalPrivacy#terminalCertificateExchangeRequest}
 * (4) Card pair:     {@link AuthenticatedKeyExchangeCommands.ReverseTerminalPrivacy#cardCertificateExchangeForward}
 * (5) Terminal pair: {@link AuthenticatedKeyExchangeCommands.ReverseTerminalPrivacy#terminalSessionCryptoRequest}
 */
class TerminalAsymmetricAuthentication extends MultipleSessionMutualAuthenticationTemplate {
    /**
     * Read only inside the creators at create time, so it is already set when the chains run even
     * though the parent constructor builds the lists earlier.
     */
    private final TerminalAkeParameters parameters;

    TerminalAsymmetricAuthentication(Session terminalSession, SymmetricKeyPair kekKeyPair, Session cardSession, TerminalAkeParameters parameters) {
        super(terminalSession, kekKeyPair, cardSession);
        this.parameters = parameters;
    }

    @Override
    List<CommandCreator<byte[], byte[]>> remoteChain() {
        // Must stay the same length as authenticationChain, since the parent pairs entries by
        // index.
        return Arrays.asList(
                new CommandCreator<byte[], byte[]>() {
                    @Override
                    public Command<byte[]> create(byte[] response) {
                        // response is the terminal's ephemeral exchange response from step 0 of
                        // the local chain.
                        return AuthenticatedKeyExchangeCommands.ReverseTerminalPrivacy.cardEphemeralExchangeForward(response, parameters.getCardKeyNumber(), parameters.getCardGlobalKey());
                    }
                },
                new CommandCreator<byte[], byte[]>() {
                    @Override
                    public Command<byte[]> create(byte[] response) {
                        // response is the terminal's certificate exchange response from step 1.
                        return AuthenticatedKeyExchangeCommands.ReverseTerminalPrivacy.cardCertificateExchangeForward(response, parameters.getCardKeyNumber(), parameters.getCardGlobalKey());
                    }
                }
        );
    }

    @Override
    List<CommandCreator<byte[], byte[]>> authenticationChain() {
        return Arrays.asList(
                new CommandCreator<byte[], byte[]>() {
                    @Override
                    public Command<byte[]> create(byte[] response) {
                        // First step: the incoming response is null and not used.
                        return AuthenticatedKeyExchangeCommands.ReverseTerminalPrivacy.terminalEphemeralExchangeRequest(parameters.getTerminalKeyNumber(), parameters.getTerminalGlobalKey());
                    }
                },
                new CommandCreator<byte[], byte[]>() {
                    @Override
                    public Command<byte[]> create(byte[] response) {
                        // response is the card's ephemeral forward response from the previous
                        // round.
                        return AuthenticatedKeyExchangeCommands.ReverseTerminalPrivacy.terminalCertificateExchangeRequest(response, parameters.getTerminalKeyNumber(), parameters.getTerminalGlobalKey());
                    }
                }
        );
    }

    @Override
    CommandCreator<SecureChannel, byte[]> finalCreator() {
        return new CommandCreator<SecureChannel, byte[]>() {
            @Override
            public Command<SecureChannel> create(byte[] response) {
                // response is the card's certificate forward response; this command's result is
                // the secure channel.
                return AuthenticatedKeyExchangeCommands.ReverseTerminalPrivacy.terminalSessionCryptoRequest(response, parameters.getTerminalKeyNumber(), parameters.getTerminalGlobalKey());
            }
        };
    }

}
