/*
 * Runs mutual authentication across two sessions in lockstep. For each step the local command runs
 * first, its response data feeds the remote command, and the remote response feeds the next local
 * step. After the loop, finalCreator's command runs on the local session only and yields the
 * secure channel, which is given the key-encryption key pair. The local and remote chains are
 * paired by index, so their sizes are compared both at construction and before each run.
 */
package com.assaabloy.seos.access.auth;

import app.crypto.SecureChannel;

import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.util.CommandCreator;
import com.assaabloy.seos.access.util.SeosException;

import java.util.List;

import static com.assaabloy.seos.access.SessionException.Phase.AUTHENTICATION;
import static java.lang.String.format;

/**
 * Authentication template for two card sessions, i.e. when there are two active card sessions
 * simultaneously and the protocol requires exchanging some values between the two before continuing
 * this will be done in this authentication template.
 *
 * Note: first session will be the local, second the remote.
 */
abstract class MultipleSessionMutualAuthenticationTemplate extends MutualAuthenticationTemplate {
    private final Session localSession;
    /**
     * Kept here because the parent's copy is private; used after the final command to set the
     * channel's session keys.
     */
    private final SymmetricKeyPair kekKeyPair;
    private final Session remoteSession;

    MultipleSessionMutualAuthenticationTemplate(Session localSession, SymmetricKeyPair kekKeyPair, Session remoteSession) {
        super(localSession, kekKeyPair);
        this.localSession = localSession;
        this.kekKeyPair = kekKeyPair;
        this.remoteSession = remoteSession;
        // Runs before subclass constructors assign their fields; this works because only the list
        // sizes are needed here, and the creators read subclass fields only when create is called
        // later.
        DataValidator.ofEqualSize(
                authenticationChain(),
                remoteChain(),
                "local commands",
                "remote commands");
    }

    @Override
    public SecureChannel authenticate() throws SessionException {
        DataValidator.ofEqualSize(authenticationChain(), remoteChain(),"local commands", "remote commands");
        try {
            List<CommandCreator<byte[], byte[]>> localChain = authenticationChain();
            List<CommandCreator<byte[], byte[]>> remoteChain = remoteChain();
            CommandCreator<SecureChannel, byte[]> lastLocalCommand = finalCreator();

            byte[] data = null;
            // Each remote creator is looked up by the local index, so a shorter remote chain would
            // throw IndexOutOfBoundsException.
            for (int i = 0; i < localChain.size(); i++) {
                CommandCreator<byte[], byte[]> localCreator = localChain.get(i);
                // On the first step data is null; on later steps it is the previous remote
                // response.
                CommandResult<byte[]> localResult = localSession.execute(localCreator.create(data));
                // The message carries the zero-based step index, so a failure of the second local
                // command reports APDU #1.
                verify(localResult, AUTHENTICATION, "Local authentication failed at APDU #" + i);

                CommandCreator<byte[], byte[]> remoteCreator = remoteChain.get(i);
                CommandResult<byte[]> remoteResult = remoteSession.execute(remoteCreator.create(localResult.responseData()));
                verify(remoteResult, AUTHENTICATION, "Remote authentication failed at APDU #" + i);

                // The remote response, not the local one, is what the next local creator and the
                // final creator receive.
                data = remoteResult.responseData();
            }

            Command<SecureChannel> lastLocalCommand1 = lastLocalCommand.create(data);
            CommandResult<SecureChannel> result = localSession.execute(lastLocalCommand1);
            verify(result, AUTHENTICATION, format("%s failed", lastLocalCommand1.getClass().getSimpleName()));
            SecureChannel channel = result.responseData();
            channel.setSessionKeys(kekKeyPair);
            return channel;
        } catch (SeosException e) {
            throw new SessionException(AUTHENTICATION, "Failed to authenticate", e);
        }
    }

    abstract List<CommandCreator<byte[], byte[]>> remoteChain();
}
