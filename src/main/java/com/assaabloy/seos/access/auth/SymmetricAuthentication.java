/*
 * Authenticates with symmetric keys in two commands on one session: a challenge request, then a
 * mutual authentication that takes the challenge response together with the stored selection
 * result and test-vector flag and yields the secure channel.
 */
package com.assaabloy.seos.access.auth;

import app.crypto.SecureChannel;

import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.SelectionCommands;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.CommandCreator;

import java.util.Collections;
import java.util.List;

/**
 * For authentication with symmetric keys the command chain is:
 * (1) {@link SelectionCommands#generalAuthenticateGetChallenge(SymmetricAuthenticationKeyset)}
 * (2) {@link SelectionCommands#generalAuthenticateMutualAuthentication(SymmetricAuthenticationKeyset, byte[], SelectionResult, boolean)}
 */
class SymmetricAuthentication extends MutualAuthenticationTemplate {
    /**
     * Cast to SymmetricAuthenticationKeyset in both creators, so any other keyset type makes
     * create throw ClassCastException.
     */
    private final AuthenticationKeyset authenticationKeyset;
    /**
     * Passed through to the mutual authentication command; this class does not read it.
     */
    private final SelectionResult selectionResult;
    private final boolean useTestVectors;

    SymmetricAuthentication(Session session, SymmetricKeyPair kekKeyPair, AuthenticationKeyset authenticationKeyset, final SelectionResult selectionResult, boolean useTestVectors) {
        super(session, kekKeyPair);
        this.authenticationKeyset = authenticationKeyset;
        this.selectionResult = selectionResult;
        this.useTestVectors = useTestVectors;
    }

    @Override
    List<CommandCreator<byte[], byte[]>> authenticationChain() {
        return Collections.singletonList(new CommandCreator<byte[], byte[]>() {
            @Override
            public Command<byte[]> create(byte[] response) {
                // As the first chain entry this receives null and ignores it.
                return SelectionCommands.generalAuthenticateGetChallenge((SymmetricAuthenticationKeyset)authenticationKeyset);
            }
        });
    }

    @Override
    CommandCreator<SecureChannel, byte[]> finalCreator() {
        return new CommandCreator<SecureChannel, byte[]>() {
            @Override
            public Command<SecureChannel> create(byte[] response) {
                // response is the challenge command's response data, handed over by the template
                // loop.
                return SelectionCommands.generalAuthenticateMutualAuthentication((SymmetricAuthenticationKeyset)authenticationKeyset, response, selectionResult, useTestVectors);
            }
        };
    }
}
