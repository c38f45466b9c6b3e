/*
 * Builds APDUs to run against a Seos card later without talking to the card, then turns the card's
 * responses back into command results. The first constructor queues setup commands (applet select,
 * DF select and, with a symmetric keyset, a challenge and an authentication) and records each
 * one's index and phase. addScriptCommand queues the caller's commands. generateScript secures and
 * chains all queued commands in order. processScriptResult feeds setup responses back into their
 * commands and returns results only for the rest. State makes adds come before generateScript and
 * lets generateScript run only once.
 */
package com.assaabloy.seos.access;

import app.crypto.SecureChannel;

import com.assaabloy.seos.access.SessionException.Phase;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.commands.PseudoRandomAuthentication;
import com.assaabloy.seos.access.commands.SelectionCommands;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.InvalidCounterException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class generates a sequence of offline script commands which can be executed offline against a SEOS.
 * It does not do communication with SEOS.
 * The SessionEstablishmentResult keys are extracted from the commands during script generation and can be
 * used for subsequent processing.
 */
public class SeosOfflineScript {

    /**
     * Commands may be added only in CREATING; generateScript moves to GENERATED and refuses a
     * second run, and processScriptResult moves to PROCESSED.
     */
    private enum State {
        CREATING,
        GENERATED,
        PROCESSED
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(SeosOfflineScript.class);
    private final List<ScriptCommand> scriptCommands = new ArrayList<>();
    private SelectionResult selectionResult;
    private final boolean requireSecureMessaging;
    private SecureChannel sessionCrypto = null;
    private ApduCommandResponseContext context = null;
    private State state = State.CREATING;
    /**
     * Keyed by the index a setup command got in the constructor: an index present here marks a
     * response that is consumed internally instead of returned, and commandPhases gives the phase
     * reported if processing it fails.
     */
    private final Map<Integer, Command> commandStates = new HashMap<>();
    private final Map<Integer, Phase> commandPhases = new HashMap<>();

    /**
     * Initializes a SeosOfflineScript.
     *
     * @param scriptParameters parameters for the script
     */
    public SeosOfflineScript(ScriptParameters scriptParameters) {
        this.requireSecureMessaging = scriptParameters.isRequireSecureMessaging();
        // Indexes count from 0 as setup commands are queued: with applet selection and a keyset,
        // the applet select is 0, the DF select 1, the challenge 2 and the authentication 3;
        // without applet selection the DF select is 0.
        int commandCounter = 0;
        if (scriptParameters.isSelectApplet()) {
            addSetupCommand(SelectionCommands.selectSeosByAID(), commandCounter++, Phase.SELECT_SEOS);
        }
        Command selectDf = this.selectCommand(scriptParameters);
        this.addSetupCommand(selectDf, commandCounter++, Phase.SELECT_DF);
        if (scriptParameters.getSymmetricAuthenticationKeyset() != null) {
            // Set only after both selects were queued, so those two carry a null selection result
            // while the authentication commands and all later ones carry this one; without a
            // keyset it stays null.
            this.selectionResult = scriptParameters.selectionResult();
            Command authChallenge = SelectionCommands.generalAuthenticatePseudoRandomGetChallenge(scriptParameters.getSymmetricAuthenticationKeyset(), (short) scriptParameters.getCounter(), selectionResult);
            this.addSetupCommand(authChallenge, commandCounter++, Phase.AUTHENTICATION);
            Command authenticate = SelectionCommands.generalAuthenticatePseudoRandomAuthentication(scriptParameters.getSymmetricAuthenticationKeyset(), scriptParameters.getCounter(), selectionResult, scriptParameters.isUseTestVectors());
            // No increment here: the authentication takes the last setup index.
            this.addSetupCommand(authenticate, commandCounter, Phase.AUTHENTICATION);
            // The channel comes from the authentication command parsed with no response, before
            // any card exchange; both authentication commands were already queued, so only
            // commands added later capture it.
            this.sessionCrypto = (SecureChannel) authenticate.parseResponse(null);
            this.sessionCrypto.setSessionKeys(scriptParameters.kekKeyPair());
        }
    }

    /**
     * Continues an established session: no setup commands are queued, so commandStates stays empty
     * and every completed response is returned.
     */
    public SeosOfflineScript(SelectionResult selectionResult, boolean secureMessagingEstablished, SecureChannel sessionCrypto) {
        this.selectionResult = selectionResult;
        this.requireSecureMessaging = secureMessagingEstablished;
        this.sessionCrypto = sessionCrypto;
    }

    /**
     * Adds command to generate script.
     *
     * @param command command that should be executed
     * @return script
     */
    public SeosOfflineScript addScriptCommand(Command command) {
        if (this.state != State.CREATING) {
            throw new IllegalStateException("The script has already been committed");
        }
        addSessionCommand(command);
        return this;
    }

    /**
     * Generate the script.
     *
     * @return a list of the APDUs to be executed offline.
     */
    public List<ApduCommand> generateScript() {
        if (this.state == State.PROCESSED) {
            throw new IllegalStateException("Script has already been executed");
        }
        if (this.state == State.GENERATED) {
            throw new IllegalStateException("The script has already been generated");
        }
        this.state = State.GENERATED;
        List<ApduCommand> script = new ArrayList<>();
        for (ScriptCommand scriptCommand : this.scriptCommands) {
            // Each command is secured with a context built from the channel it captured when
            // queued, which is null for setup commands queued before authentication.
            ApduCommandResponseContext context = new ApduCommandResponseContext(scriptCommand.sessionCrypto());
            List<ApduCommand> secureCommands = context.chainAndSecureCommand(scriptCommand.command(), scriptCommand.selectionResult(), scriptCommand.isRequireSecureMessaging());
            if (LOGGER.isDebugEnabled()) {
                for (ApduCommand apduCommand : secureCommands) {
                    LOGGER.debug("Script: {}", apduCommand.toHexString());
                }
            }
            script.addAll(secureCommands);
        }
        // Generation runs on the same channel instance the session commands captured; it is reset
        // afterwards, and processScriptResult then builds its context from this channel.
        if (sessionCrypto != null) {
            this.sessionCrypto.reset();
        }
        return script;
    }

    /**
     * Processes all responses received from executing the script.
     *
     * @param generatedOfflineScript the generated commands by {@link SeosOfflineScript#generateScript()}
     * @param apduResults            the received responses from executing the generated script
     * @return the {@link com.assaabloy.seos.access.commands.Command} {@link CommandResult}s in the processed script
     * @throws SessionException if a counter error was detected or the response to a setup command could not be
     *                          processed; {@link IllegalArgumentException} is thrown if {@code apduResults} is {@code null}.
     */
    public List<CommandResult<byte[]>> processScriptResult(List<ApduCommand> generatedOfflineScript, List<ApduResult> apduResults) throws SessionException {
        // Set before the null check, so even a rejected call blocks later generation.
        this.state = State.PROCESSED;
        if (apduResults == null) {
            throw new IllegalArgumentException("apduResults must not be null");
        }
        List<CommandResult<byte[]>> commandResults = new ArrayList<>();
        int commandIndex = 0;
        context = new ApduCommandResponseContext(sessionCrypto);
        for (ApduResult chainedResponse : apduResults) {
            try {
                LOGGER.debug("Script response: {}", chainedResponse.toHexString());
                // Responses are matched to APDUs by position; a response beyond the last APDU
                // makes get throw IndexOutOfBoundsException, which is handled below like any other
                // runtime failure.
                PartialCommandResult partStatus = context.appendAndDecryptResponse(generatedOfflineScript.get(commandIndex), chainedResponse);
                if (partStatus.state() == PartialCommandResult.State.FULL) {
                    // Here state is the setup Command recorded for this index, not the script
                    // State; null means the APDU belongs to a caller's command.
                    Command state = this.commandStates.get(commandIndex);
                    CommandResult<byte[]> result = partStatus.result();
                    if (state == null) {
                        commandResults.add(result);
                    } else {
                        handleInitCommand(state, generatedOfflineScript.get(commandIndex), result);
                    }
                }
                // PARTIAL_RESPONSE keeps the index, so data fetched by GET RESPONSE joins the same
                // command: for the responses [more data, final] to APDU 0, the first leaves the
                // index at 0 and the second completes the result and moves the index to 1.
                if (partStatus.state() != PartialCommandResult.State.PARTIAL_RESPONSE) {
                    commandIndex += 1;
                }
            } catch (InvalidCounterException e) {
                throw new AuthenticationCounterException(e.expectedCounter());
            } catch (RuntimeException e) {
                // Failures at a setup index become a SessionException with that step's phase;
                // failures on caller commands propagate unchanged.
                Phase phase = this.commandPhases.get(commandIndex);
                if (phase != null) {
                    throw new SessionException(phase, "Failed to process script results", e);
                }
                throw e;
            }
        }
        return commandResults;
    }

    private void handleInitCommand(Command state, ApduCommand apduCommand, CommandResult<byte[]> result) {
        //The PseudoRandomAuthentication needs the generated APDU to derive the session keys
        if (state instanceof PseudoRandomAuthentication) {
            ((PseudoRandomAuthentication) state).initIfdRandomsFromApduCommand(apduCommand);
            // Parsing the authentication response yields the session channel; the context is
            // rebuilt around it so later responses in the same loop use it, and sessionKeys then
            // reports it.
            this.sessionCrypto = (SecureChannel) state.parseResponse(result.responseData());
            this.context = new ApduCommandResponseContext(sessionCrypto);
        } else {
            state.parseResponse(result.responseData());
        }
    }

    /**
     * Get session establishment result after session keys where established by AKE.
     *
     * @return session keys, if AKE is complete; or 'null'
     */
    public SessionEstablishmentResult sessionKeys() {
        return sessionCrypto != null ? this.sessionCrypto.getSessionResult() : null;
    }

    /**
     * Returns the live map, not a copy, so changes to it affect which responses
     * processScriptResult consumes.
     */
    Map<Integer, Command> commandStates() {
        return this.commandStates;
    }

    /**
     * Captures the current selection result and channel together with the command, and records the
     * third argument as the phase for the given index.
     */
    private void addSetupCommand(Command command, int commandCounter, Phase authentication) {
        this.scriptCommands.add(new ScriptCommand(command, this.selectionResult, this.sessionCrypto, requireSecureMessaging));
        this.commandStates.put(commandCounter, command);
        this.commandPhases.put(commandCounter, authentication);
    }

    private void addSessionCommand(Command command) {
        // KEK protection is applied at queue time with the channel as it stands then; without a
        // channel the command is queued as is.
        if (command instanceof KekProtected && sessionCrypto != null) {
            this.sessionCrypto.applyKek((KekProtected) command);
        }
        this.scriptCommands.add(new ScriptCommand(command, this.selectionResult, this.sessionCrypto, requireSecureMessaging));
    }

    private Command selectCommand(ScriptParameters scriptParameters) {
        // ADF and extended ADF selects pass the main OID and copies of the extra OIDs; GDF uses
        // only the privacy keyset, and EMPTY reaches the default and throws.
        switch (scriptParameters.getSelect().type()) {
            case ADF:
                return SelectionCommands.selectAdfWithPrivacy(scriptParameters.getPrivacyKeyset(),
                        scriptParameters.getSelect().adfOid(),
                        scriptParameters.getSelect().additionalAdfOids());
            case EXTENDED_ADF:
                return SelectionCommands.extendedSelectAdfWithPrivacy(scriptParameters.getPrivacyKeyset(),
                        scriptParameters.getSelect().adfOid(),
                        scriptParameters.getSelect().additionalAdfOids());
            case GDF:
                return SelectionCommands.selectGdfWithPrivacy(scriptParameters.getPrivacyKeyset());
            default:
                throw new IllegalStateException("Unknown selection type");
        }
    }

    /**
     * Used only inside {@link SeosOfflineScript} to group {@link Command}s with their respective parameters {@link com.assaabloy.seos.access.domain.SelectionResult} ,
     * {@link SecureChannel} and {@link #requireSecureMessaging}
     */
    private static class ScriptCommand {
        private final Command command;
        private final SelectionResult selectionResult;
        private final SecureChannel sessionCrypto;
        private final boolean requireSecureMessaging;

        ScriptCommand(Command command, SelectionResult selectionResult, SecureChannel sessionCrypto, boolean requireSecureMessaging) {
            this.command = command;
            this.selectionResult = selectionResult;
            this.sessionCrypto = sessionCrypto;
            this.requireSecureMessaging = requireSecureMessaging;
        }

        Command command() {
            return this.command;
        }

        SelectionResult selectionResult() {
            return this.selectionResult;
        }

        SecureChannel sessionCrypto() {
            return this.sessionCrypto;
        }

        boolean isRequireSecureMessaging() {
            return requireSecureMessaging;
        }
    }
}
