/*
 * Opens Seos sessions over one APDU connection and remembers the latest one, refusing a new
 * session while that one is still open. Each path builds a SessionImpl and first selects the Seos
 * applet by AID when the connection requires it. Only then does it establish, resume or read.
 * readAlgorithmInfo reuses the remembered session's selection result when there is one.
 */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.SelectionCommands;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.domain.AlgorithmInfo;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosException;

public class SeosConnection {

    private final ApduConnection apduConnection;
    /**
     * Set only after establishing or resuming succeeds and never cleared, so a closed session
     * stays here until it is replaced.
     */
    private Session currentSession;

    public SeosConnection(ApduConnection apduConnection) {
        this.apduConnection = apduConnection;
    }

    public AlgorithmInfo readAlgorithmInfo() {
        if (currentSession != null) {
            // Answers without contacting the card, even if that session has since closed.
            return currentSession.selectionResult().algorithmInfo();
        } else {
            // A temporary session without secure messaging, used only for this read and never
            // stored.
            SessionImpl sessionImpl = new SessionImpl(apduConnection, false);
            if (apduConnection.requiresSelectAid()) {
                CommandResult commandResult = sessionImpl.execute(SelectionCommands.selectSeosByAID());
                if (commandResult.status() != CommandResult.Status.SUCCESS) {
                    throw new SeosException("Could not select Seos");
                }
            }
            CommandResult commandResult = sessionImpl.execute(SelectionCommands.selectGdfWithPrivacy(new GenesisPrivacyKeyset()));
            // Selecting the GDF with the Genesis privacy keyset yields the SelectionResult that
            // holds the algorithm info; a failing status or a response without data falls through
            // to the exception below.
            if (commandResult.status() == CommandResult.Status.SUCCESS &&
                    commandResult.hasResponseData()) {
                return ((SelectionResult) commandResult.responseData()).algorithmInfo();
            }
        }
        throw new SeosException("Failed to read Seos algorithm info");
    }

    public Session resumeSession(SelectionResult selectionResult, SessionEstablishmentResult sessionEstablishmentResult, boolean secureMessagingEstablished) throws SessionException {
        if (currentSession != null && currentSession.isOpen()) {
            throw new IllegalStateException("There is already an open session on this ApduConnection");
        }
        SessionImpl sessionImpl = new SessionImpl(apduConnection, secureMessagingEstablished);
        if (apduConnection.requiresSelectAid()) {
            CommandResult selectResult = sessionImpl.execute(SelectionCommands.selectSeosByAID());
            verifyCommandResult(selectResult, "Could not select Seos");
        }
        // currentSession is set only after resumption returns, so a failed resume leaves the
        // earlier session in place.
        sessionImpl.resumeSession(selectionResult, sessionEstablishmentResult, secureMessagingEstablished);
        currentSession = sessionImpl;
        return sessionImpl;
    }

    public Session establishSession(SessionParameters sessionParameters) throws SessionException {
        return this.establishSession(sessionParameters, null);
    }

    private Session establishSession(SessionParameters sessionParameters, TerminalAkeParameters terminalAkeParameters) throws SessionException {
        if (currentSession != null && currentSession.isOpen()) {
            throw new IllegalStateException("There is already an open session on this ApduConnection");
        }
        // Secure messaging is on when the parameters ask for it or when terminal AKE parameters
        // are present, as in establishCardSession.
        boolean secureMessagingEstablished = sessionParameters.isRequireSecureMessaging() || terminalAkeParameters != null;

        SessionImpl session = new SessionImpl(apduConnection, secureMessagingEstablished);
        if (apduConnection.requiresSelectAid()) {
            CommandResult selectResult = session.execute(SelectionCommands.selectSeosByAID());
            verifyCommandResult(selectResult, "Could not select Seos");
        }
        session.establishSession(sessionParameters, terminalAkeParameters);
        currentSession = session;
        return session;
    }

    Session establishCardSession(TerminalAkeParameters akeParameters) throws SessionException {
        return this.establishSession(akeParameters.getCardSessionParameters(), akeParameters);
    }

    /**
     * A non-success select status becomes a SessionException in the SELECT_SEOS phase, unlike
     * readAlgorithmInfo, which throws SeosException.
     */
    private void verifyCommandResult(CommandResult commandResult, String message) throws SessionException {
        if (commandResult.status() != CommandResult.Status.SUCCESS) {
            throw new SessionException(SessionException.Phase.SELECT_SEOS, message);
        }
    }

}
