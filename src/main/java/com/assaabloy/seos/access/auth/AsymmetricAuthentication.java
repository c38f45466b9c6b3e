/*
 * Builds the command sequence for key-pair authentication, choosing between a two-step exchange
 * and a single command depending on the terminal-privacy flag. The inherited authenticate runs
 * authenticationChain first and feeds the last response into finalCreator's command, so the two
 * overrides must agree on the flag. With privacy on, the ephemeral exchange response becomes the
 * input to the certificate exchange. With it off, the chain is empty and the final command
 * receives null, which it ignores.
 */
package com.assaabloy.seos.access.auth;

import app.crypto.SecureChannel;

import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.commands.AuthenticatedKeyExchangeCommands;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.util.CommandCreator;

import java.util.Collections;
import java.util.List;

/**
 * For authentication with key pair the command chain is:
 * (1) {@link AuthenticatedKeyExchangeCommands.TerminalPrivacy#ephemeralExchange(AsymmetricAuthenticationKeyset, boolean)}
 * (2) {@link AuthenticatedKeyExchangeCommands.TerminalPrivacy#certificateExchange(AsymmetricAuthenticationKeyset, boolean, byte[])}
 * With terminal privacy disabled only
 * {@link AuthenticatedKeyExchangeCommands.NoTerminalPrivacy#command(AsymmetricAuthenticationKeyset, boolean)} is sent.
 */
class AsymmetricAuthentication extends MutualAuthenticationTemplate {
    /**
     * Declared as the general keyset type but cast to AsymmetricAuthenticationKeyset each time a
     * command is created, so it must be that subtype or create throws ClassCastException.
     */
    private final AuthenticationKeyset authenticationKeyset;
    private final boolean terminalPrivacyDisabled;
    /**
     * Passed unchanged to every command factory call below.
     */
    private final boolean isUseDynamicKek;

    AsymmetricAuthentication(Session terminalSession, SymmetricKeyPair kekKeyPair, AuthenticationKeyset authenticationKeyset, boolean terminalPrivacyDisabled, boolean isUseDynamicKek) {
        super(terminalSession, kekKeyPair);
        this.authenticationKeyset = authenticationKeyset;
        this.terminalPrivacyDisabled = terminalPrivacyDisabled;
        this.isUseDynamicKek = isUseDynamicKek;
    }

    @Override
    List<CommandCreator<byte[], byte[]>> authenticationChain() {
        // An empty chain leaves the template's data at null, and the no-privacy final command
        // ignores its input.
        if (terminalPrivacyDisabled) {
            return Collections.emptyList();
        }

        return Collections.singletonList(new CommandCreator<byte[], byte[]>() {
            @Override
            public Command<byte[]> create(byte[] response) {
                // As the first chain entry this receives null as response and does not use it.
                return AuthenticatedKeyExchangeCommands.TerminalPrivacy.ephemeralExchange((AsymmetricAuthenticationKeyset)authenticationKeyset, isUseDynamicKek);
            }
        });
    }

    @Override
    CommandCreator<SecureChannel, byte[]> finalCreator() {
        if (terminalPrivacyDisabled) {
            return new CommandCreator<SecureChannel, byte[]>() {
                @Override
                public Command<SecureChannel> create(byte[] response) {
                    return AuthenticatedKeyExchangeCommands.NoTerminalPrivacy.command((AsymmetricAuthenticationKeyset)authenticationKeyset, isUseDynamicKek);
                }
            };
        }

        return new CommandCreator<SecureChannel, byte[]>() {
            @Override
            public Command<SecureChannel> create(byte[] response) {
                // response is the ephemeral exchange's response data, handed over by the template
                // loop.
                return AuthenticatedKeyExchangeCommands.TerminalPrivacy.certificateExchange((AsymmetricAuthenticationKeyset)authenticationKeyset, isUseDynamicKek, response);
            }
        };
    }
}
