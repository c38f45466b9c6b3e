/*
 * Defines the common run of a mutual authentication. Each creator in authenticationChain builds a
 * command from the previous response data, the command runs on the session and must succeed, and
 * finalCreator's command then produces the secure channel. Subclasses supply only the two
 * creators; authenticate calls them afresh on each run, and the resulting channel is given the
 * key-encryption key pair before it is returned. Any non-success status becomes a SessionException
 * in the authentication phase.
 */
package com.assaabloy.seos.access.auth;

import app.crypto.SecureChannel;

import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionException.Phase;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.CommandResult.Status;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.util.CommandCreator;
import com.assaabloy.seos.access.util.SeosException;

import java.util.List;

import static com.assaabloy.seos.access.SessionException.Phase.AUTHENTICATION;
import static java.lang.String.format;

/**
 * Template that outlines mutual authentication: it runs the authentication command chain
 * and obtains the {@link SecureChannel} of the successful mutual authentication.
 */
public abstract class MutualAuthenticationTemplate {
    private final Session session;
    private final SymmetricKeyPair kekKeyPair;

    MutualAuthenticationTemplate(Session session, SymmetricKeyPair kekKeyPair) {
        this.session = session;
        this.kekKeyPair = kekKeyPair;
    }

    /**
     * Executes mutual authentication commands and
     * produces {@link SecureChannel} to be used for subsequent communication between keys.
     *
     * @return secure channel for communication between keys
     * @throws SessionException when unable to establish secure communication channel between keys
     */
    public SecureChannel authenticate() throws SessionException {
        try {
            List<CommandCreator<byte[], byte[]>> chain = authenticationChain();
            CommandCreator<SecureChannel, byte[]> lastCommand = finalCreator();

            // Starts as null, so the first creator receives no response data.
            byte[] data = null;
            for (CommandCreator<byte[], byte[]> creator : chain) {
                Command<byte[]> command = creator.create(data);
                // A creator may return null to skip its step; data then keeps the previous
                // response for the next creator.
                if (command != null) {
                    CommandResult<byte[]> result = session.execute(command);
                    verify(result, AUTHENTICATION, format("%s failed", command.getClass().getSimpleName()));
                    data = result.responseData();
                }
            }

            // With an empty chain, the final creator receives null.
            Command<SecureChannel> secureChannelCommand = lastCommand.create(data);
            CommandResult<SecureChannel> secureChannelResult = session.execute(secureChannelCommand);
            verify(secureChannelResult, AUTHENTICATION, format("%s failed", secureChannelCommand.getClass().getSimpleName()));
            SecureChannel secureChannel = secureChannelResult.responseData();
            secureChannel.setSessionKeys(kekKeyPair);
            return secureChannel;
        } catch (SeosException e) {
            throw new SessionException(AUTHENTICATION, "Failed to authenticate", e);
        }
    }

    abstract List<CommandCreator<byte[], byte[]>> authenticationChain();
    abstract CommandCreator<SecureChannel, byte[]> finalCreator();

    /**
     * Only Status.SUCCESS passes; any other status throws with the given phase and message, and
     * the result's response data is not read.
     */
    static void verify(CommandResult result, Phase phase, String message) throws SessionException {
        if (result.status() != Status.SUCCESS) {
            throw new SessionException(phase, message);
        }
    }
}
