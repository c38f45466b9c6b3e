/*
 * Runs commands against a card over one ApduConnection, first selecting an application and then,
 * when keys are supplied, authenticating to obtain a SecureChannel that secures later traffic.
 * establishSession and reSelect both call select, then authenticate. Each command in execute is
 * turned into APDUs by a fresh SingleCommandResponseParser, sent with response chaining, and its
 * responses are fed back to the same parser. The secure channel, selection result,
 * secure-messaging flag, key scope and last selection type are shared between these steps.
 * Selection itself goes through execute, which works because Java monitors are reentrant for the
 * synchronized methods.
 */
package com.assaabloy.seos.access;

import app.crypto.SecureChannel;
import crypto.SecureChannelFactory;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.auth.MutualAuthenticationFactory;
import com.assaabloy.seos.access.auth.MutualAuthenticationTemplate;
import com.assaabloy.seos.access.commands.AkeInTerminalModeCommand;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.commands.ResetFilesystemCommand;
import com.assaabloy.seos.access.commands.SelectionCommands;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SessionImpl implements Session {

    private static final Logger LOGGER = LoggerFactory.getLogger(SessionImpl.class);

    /**
     * Sole transport: every APDU this session sends passes through sendAndLog on this connection.
     */
    private final ApduConnection connection;

    /**
     * Null until authenticate, resumeSession or setSessionCrypto provides a channel. While it is
     * null, each parser receives null and KEK protection is skipped.
     */
    private SecureChannel sessionCrypto;
    private SelectionResult selectionResult;
    /**
     * Handed to each new parser. reSelect can only keep it or turn it off, while resumeSession
     * overwrites it.
     */
    private boolean requireSecureMessaging;
    /**
     * Starts true and is only ever set to false, by close or after a ResetFilesystemCommand. Once
     * it is false, execute and reSelect throw IllegalStateException.
     */
    private boolean isOpen = true;
    /**
     * True when the last authentication used a global key reference. While it is true,
     * resetPreviousAuthenticationState keeps the existing secure channel across a new selection.
     */
    private boolean globalAuthentication;
    /**
     * Type of the last successful selection. It stays null until select succeeds and is read only
     * by resetPreviousAuthenticationState.
     */
    private Select.Type selectionType;

    SessionImpl(ApduConnection connection, boolean requireSecureMessaging) {
        if (connection == null) {
            throw new IllegalArgumentException("ApduConnection must be specified");
        }
        this.requireSecureMessaging = requireSecureMessaging;
        this.connection = connection;
    }

    /**
     * Selection must come first: authenticate passes the selectionResult that select stores to the
     * authentication template.
     */
    synchronized void establishSession(SessionParameters sessionParameters, TerminalAkeParameters terminalParameters) throws
            SessionException {
        select(sessionParameters);
        authenticate(sessionParameters, terminalParameters);
    }

    /**
     * Terminal parameters take precedence over an authentication keyset. When neither is given,
     * globalAuthentication keeps its previous value and sessionCrypto is left as select left it.
     */
    private void authenticate(SessionParameters sessionParameters, TerminalAkeParameters terminalParameters) throws SessionException {
        if (terminalParameters != null) {
            globalAuthentication = terminalParameters.getCardGlobalKey();
        }
        else if (sessionParameters.getAuthenticationKeyset() != null) {
            globalAuthentication = sessionParameters.getAuthenticationKeyset().isGlobalKeyReference();
        }

        MutualAuthenticationTemplate auth = createAuthenticationTemplate(sessionParameters, terminalParameters, this, selectionResult);
        
        if (auth != null) {
            // Replaces the channel with the one the authentication yields, so the commands that
            // follow are secured with it.
            sessionCrypto = auth.authenticate();
        }
        else {
            LOGGER.debug("No authentication performed");
        }
    }

    /**
     * Restores state from an earlier establishment without sending any APDU. It does not check
     * isOpen, and it leaves globalAuthentication and selectionType unchanged.
     */
    synchronized void resumeSession(SelectionResult selectionResult,
            SessionEstablishmentResult sessionEstablishmentResult,
            boolean requireSecureMessaging) {
        this.selectionResult = selectionResult;
        this.sessionCrypto = SecureChannelFactory.createSecureChannel(sessionEstablishmentResult);
        this.requireSecureMessaging = requireSecureMessaging;
    }
    
    @Override
    public synchronized <T> CommandResult<T> execute(Command<T> command) {
        if (!isOpen) {
            throw new IllegalStateException("Session is closed");
        }

        try {
            if (command instanceof AkeInTerminalModeCommand) {
                return doTerminalAuthentication(command);
            }
            else {
                // The KEK is applied only when a secure channel exists. Without one, a
                // KekProtected command is sent unchanged.
                if (command instanceof KekProtected && sessionCrypto != null) {
                    sessionCrypto.applyKek((KekProtected) command);
                }

                LOGGER.info("Sending command: {}", command);

                // The parser captures the current channel and flag. A channel replaced later does
                // not affect a command already in progress.
                SingleCommandResponseParser<T> parser = new SingleCommandResponseParser<>(sessionCrypto, requireSecureMessaging);
                List<ApduCommand> apduCommands = parser.chainAndSecureCommand(command, selectionResult);
                List<ApduResult> responses = sendCommands(apduCommands);

                // The session is closed after the APDUs are sent but before the responses are
                // parsed, so this result is still returned while any later execute throws.
                if (command instanceof ResetFilesystemCommand) {
                    close();
                }

                return processResponses(parser, command, responses);
            }
        }
        catch (IOException ex) {
            throw new SeosException(ex);
        }
    }

    /**
     * Sends no APDU itself. It registers this session as the terminal session and asks the
     * card-side connection to establish its own session, then returns that session as the result
     * data with NO_ERROR status. The cast is unchecked and relies on this command kind producing a
     * Session.
     */
    private <T> CommandResult<T> doTerminalAuthentication(Command<T> command) {

        TerminalAkeParameters params = ((AkeInTerminalModeCommand) command).getParameters();
        SeosConnection cardSession = params.getCardSeosConnection();

        try {
            LOGGER.info("Setting up connection to the card-side Seos connection");
            params.setTerminalSession(this);
            Session issuerSession = cardSession.establishCardSession(params);
            return (CommandResult<T>) new CommandResult<Session>(StatusWord.NO_ERROR, issuerSession);
        }
        catch (SessionException ex) {
            throw new SeosException("Failed to perform terminal connection", ex);
        }
    }

    @Override
    public synchronized void reSelect(SessionParameters sessionParameters) throws SessionException {

        if (!isOpen) {
            throw new IllegalStateException("Session is closed");
        }

        select(sessionParameters);
        authenticate(sessionParameters, null);

        // Secure messaging can only be turned off here, never back on. For example, true with
        // messaging disabled in the parameters gives true && false, which is false.
        requireSecureMessaging = requireSecureMessaging && !sessionParameters.isSecureMessagingDisabled();
    }

    @Override
    public synchronized SelectionResult selectionResult() {
        return selectionResult;
    }

    /**
     * Not synchronized, so it can flip the flag while another thread is inside execute. That
     * command still runs to completion.
     */
    @Override
    public void close() {
        isOpen = false;
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Returns every response in the order received, including follow-ups fetched for more-data
     * statuses. For example, commands A and B, where A answers more-data and then success, give
     * [A1, A2, B1]. If A2 had an error status, B would not be sent and the list would be [A1, A2].
     */
    private List<ApduResult> sendCommands(List<ApduCommand> commands) throws IOException {
        List<ApduResult> responses = new ArrayList<>();
        for (ApduCommand command : commands) {
            ApduResult response = sendAndLog(command);
            responses.add(response);

            // handle responses chaining
            while (response.isMoreDataStatus()) {
                // The follow-up command is built from the previous response's status.
                response = sendAndLog(SeosApduFactory.getResponseCommand(response.status()));
                responses.add(response);
            }
            // stop sending further commands after an error
            if (response.isErrorStatus()) {
                break;
            }
        }

        return responses;
    }

    /**
     * Feeds each response in order to the parser, which must report a partial result for every
     * response except the last. If a result is still partial when the responses run out, or
     * complete while responses remain, a SeosException is thrown. An empty list yields a result
     * with UNKNOWN status.
     */
    private <T> CommandResult<T> processResponses(SingleCommandResponseParser<T> parser, Command<T> command, List<ApduResult> responses) {

        CommandResult<T> commandResult = null;

        Iterator<ApduResult> iterator = responses.iterator();
        while (iterator.hasNext()) {
            PartialCommandResult<T> chunk = parser.appendAndDecryptResponse(command, iterator.next());

            if (chunk.isPartial() && !iterator.hasNext()) {
                throw new SeosException("Command expected more APDU responses, but none were available");
            }

            if (!chunk.isPartial() && iterator.hasNext()) {
                throw new SeosException("Command does not expect more APDU responses, but there are more responses available");
            }

            commandResult = chunk.result();
        }

        return commandResult != null ? commandResult : new CommandResult<T>(StatusWord.UNKNOWN);
    }

    /**
     * The time covers only the connection's send call. A null result is still logged before the
     * SeosException is thrown.
     */
    private ApduResult sendAndLog(ApduCommand command) throws IOException {
        LOGGER.info("C-APDU: {}", command);
        long commandStart = System.currentTimeMillis();

        ApduResult result = connection.send(command);

        LOGGER.info("R-APDU: {}, processed in {} ms.", result, System.currentTimeMillis() - commandStart);
        if (result == null) {
            throw new SeosException("ApduConnection returned null while sending command" + command.toHexString());
        }
        return result;
    }

    /**
     * Any earlier local-key channel is cleared before any selection APDU is sent. selectionResult
     * and selectionType change only after the whole selection succeeds, so a failure leaves the
     * previous values in place. A SeosException raised while executing is rethrown as a
     * SessionException in the SELECT_DF phase.
     */
    private void select(SessionParameters sessionParameters) throws SessionException {
        try {
            resetPreviousAuthenticationState();
            SelectionResult selection;

            switch (sessionParameters.getSelect().type()) {
                case EXTENDED_ADF:
                    CommandResult<SelectionResult> extendedAdfSelection = execute(
                            SelectionCommands.extendedSelectAdfWithPrivacy(
                                    sessionParameters.getPrivacyKeyset(),
                                    sessionParameters.getSelect().adfOid(),
                                    sessionParameters.getSelect().additionalAdfOids()));

                    verifyCommandResult(extendedAdfSelection, SessionException.Phase.SELECT_DF, "Failed to select ADF");
                    selection = extendedAdfSelection.responseData();

                    break;
                case ADF:
                    CommandResult<SelectionResult> adfSelection = execute(
                            SelectionCommands.selectAdfWithPrivacy(
                                    sessionParameters.getPrivacyKeyset(),
                                    sessionParameters.getSelect().adfOid(),
                                    sessionParameters.getSelect().additionalAdfOids()));

                    verifyCommandResult(adfSelection, SessionException.Phase.SELECT_DF, "Failed to select ADF");
                    selection = adfSelection.responseData();

                    break;
                case GDF:
                    CommandResult<SelectionResult> gdfSelection = execute(
                            SelectionCommands.selectGdfWithPrivacy(sessionParameters.getPrivacyKeyset()));

                    verifyCommandResult(gdfSelection, SessionException.Phase.SELECT_DF, "Failed to select GDF");
                    selection = gdfSelection.responseData();

                    break;

                // EMPTY runs the privacy GDF selection and then a plain GDF selection. Only the
                // first supplies the selection result, while the second is only checked for
                // success.
                case EMPTY:
                    gdfSelection = execute(SelectionCommands.selectGdfWithPrivacy(sessionParameters.getPrivacyKeyset()));
                    verifyCommandResult(gdfSelection, SessionException.Phase.SELECT_DF, "Failed to select GDF");
                    selection = gdfSelection.responseData();

                    CommandResult<Void> plainGdfSelection = execute(SelectionCommands.selectGdf());
                    verifyCommandResult(plainGdfSelection, SessionException.Phase.SELECT_DF, "Failed to select GDF");

                    break;

                default:
                    throw new IllegalStateException("Unknown selection type");
            }

            LOGGER.debug("{} selection successful: {}", sessionParameters.getSelect().type(), selection);

            selectionResult = selection;
            selectionType = sessionParameters.getSelect().type();

        }
        catch (SeosException ex) {
            throw new SessionException(SessionException.Phase.SELECT_DF,
                    "Failed to select " + sessionParameters.getSelect().type(),
                    ex);
        }
    }

    /**
     * Example: a local-key channel set up after an ADF selection is dropped. A channel is kept
     * when it came from a global key or when the previous selection was a GDF.
     */
    private void resetPreviousAuthenticationState() {

        // local key authentication is kept when the previous selection was a GDF
        if (sessionCrypto != null && !globalAuthentication && selectionType != Select.Type.GDF) {
            LOGGER.debug("Re-setting existing local key authentication state");
            sessionCrypto = null;
            globalAuthentication = false;
        }
    }

    /**
     * Any status other than SUCCESS, including warnings, fails the given phase with the given
     * reason.
     */
    private void verifyCommandResult(CommandResult<?> commandResult, SessionException.Phase phase, String reason) throws
            SessionException {

        if (commandResult.status() != CommandResult.Status.SUCCESS) {
            throw new SessionException(phase, reason);
        }
    }

    /**
     * Returns null when there are neither terminal parameters nor an authentication keyset. The
     * first argument to createTemplate is true when the keyset is not asymmetric.
     */
    private static MutualAuthenticationTemplate createAuthenticationTemplate(SessionParameters sessionParameters,
            TerminalAkeParameters terminalParameters,
            Session session,
            SelectionResult selectionResult) {
        MutualAuthenticationTemplate template = null;

        // mutual authentication or Terminal authentication
        if (terminalParameters != null) {
            // terminal authentication
            template = MutualAuthenticationFactory.createTerminalAuthentication(
                    terminalParameters.getTerminalSession(),
                    sessionParameters.getKekKeyPair(),
                    session,
                    terminalParameters);
        }
        else if (sessionParameters.getAuthenticationKeyset() != null) {
            // mutual authentication - symmetric or asymmetric
            template = MutualAuthenticationFactory.createTemplate(!sessionParameters.isUseAkeAuthentication(),
                                                                  session,
                                                                  sessionParameters.getKekKeyPair(),
                                                                  sessionParameters.getAuthenticationKeyset(),
                                                                  selectionResult,
                                                                  sessionParameters.isUseTestVectors(),
                    sessionParameters.isTerminalPrivacyDisabled(),
                    sessionParameters.isUseDynamicKek()
            );
        }

        return template;
    }

    /**
     * Synchronized so the swap cannot interleave with a command being executed.
     */
    synchronized void setSessionCrypto(SecureChannel sessionCrypto) {

        this.sessionCrypto = sessionCrypto;
    }

    /**
     * Synchronized for the same reason, so the APDU chaining in execute reads one consistent
     * value.
     */
    synchronized void setSelectionResult(SelectionResult selectionResult) {

        this.selectionResult = selectionResult;
    }
}
