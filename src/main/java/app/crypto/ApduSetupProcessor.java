package app.crypto;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupAcknowledge;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import app.util.StringCipher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the setup exchange with the backend and stores the resulting endpoint info.
 */
public class ApduSetupProcessor implements OutcomeProvider {
    private static final Logger log = LoggerFactory.getLogger(ApduSetupProcessor.class);

    private final Queue<CredentialKey> commandQueue;
    private final Environment environment;
    private final ConnectionInfo transport;
    private final MobileKeysCallback callback;
    private final String baseUrl;
    private final ApplicationProperty[] applicationProperties;
    private final EndpointConfig keyStore;
    private final SetupEventReporter statusReporter;
    private final SessionSettings endpointRegistry;
    private ReaderSession readerSession;

    public ApduSetupProcessor(Queue<CredentialKey> commandQueue, Environment environment,
                              ConnectionInfo transport, String baseUrl, MobileKeysCallback callback, EndpointConfig keyStore,
                              ConnectionCallback eventTracker, SessionSettings endpointRegistry, ApplicationProperty... applicationProperties) {
        this.commandQueue = commandQueue;
        this.environment = environment;
        this.transport = transport;
        this.callback = callback;
        this.baseUrl = baseUrl;
        this.keyStore = keyStore;
        this.endpointRegistry = endpointRegistry;
        this.applicationProperties = applicationProperties;
        statusReporter = new SetupEventReporter(eventTracker);
    }

    @Override
    public OutcomeResult createOutcome() {
        try {
            // Commands come either from the queue or from the backend.
            HttpResponse response = pollNextCommand();

            // Keep processing setup commands while the backend sends more of them.
            while (response.isSuccess() && response.hasBody()) {
                response = processSetupCommand(response);
            }

            if (response.isSuccess()) {
                EndpointInfo endpointInfo = fetchEndpointInfo(keyStore.getCredentials());
                if (endpointInfo != null) {
                    statusReporter.reportMessage(endpointInfo.getServer());
                    endpointRegistry.setIntervalFor(endpointInfo.getSeosId(), System.currentTimeMillis());
                    endpointRegistry.storeDirectDownloadUrl(endpointInfo.getDirectDownloadURL());
                }
                statusReporter.reportSuccess();
                return new CallbackOutcome(callback);
            } else {
                ApiException exception = new ApiException(
                        InternalErrorCode.fromStatusCode(response.getStatusCode()),
                        TextCipher.decryptShort("", '\u0017', '\u0004') + response.getStatusCode()
                                + TextCipher.decryptShort("", '\u0003', '\u0003') + response.getBody());
                statusReporter.reportFailure(exception);
                return new CallbackOutcome(callback, exception);
            }

        } catch (SeosException2 e) {
            closeSession();
            ApiException exception = new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e);
            statusReporter.reportFailure(exception);
            return new CallbackOutcome(callback, exception);
        } catch (SetupException e) {
            closeSession();
            ApiException exception = new ApiException(SetupException.getErrorCode(e), e);
            statusReporter.reportFailure(exception);
            return new CallbackOutcome(callback, exception);
        } finally {
            closeSession();
        }
    }

    private EndpointInfo fetchEndpointInfo(SeosSecureElement seosSecureElement) {
        try {
            return new EndpointResolver(seosSecureElement, endpointRegistry, environment).fetchEndpointInfo();
        } catch (Exception e) {
            log.warn(TextCipher.decrypt("", 'a', '\u0012', '\0'), e);
            return null;
        }
    }

    private HttpResponse pollNextCommand() throws SetupException, SeosException2 {
        if (commandQueue.isEmpty()) {
            return fetchFromServer();
        } else {
            return takeQueuedResponse();
        }
    }

    /**
     * Handles the setup command in a previous response and sends its acknowledgement.
     * @param prevResponse the response carrying the setup command.
     * @return the response to the acknowledgement.
     * @throws SetupException if the command could not be handled
     * @throws SeosException2 if the request fails
     */
    private HttpResponse processSetupCommand(HttpResponse prevResponse) throws SetupException, SeosException2 {
        SetupCommand commandDto = SetupCommandParser.parse2(prevResponse.getBody());
        try {
            SetupAcknowledge acknowledge = handleCommand(commandDto);
            HttpResponse response = exchange(
                    buildSessionUrl(baseUrl, commandDto.getCommandId()),
                    new Gson().toJson(acknowledge),
                    ConnectionInfo.HttpMethod.PUT);
            statusReporter.reportCommandStarted(commandDto, response.getStatusCode());
            return response;
        } catch (ApiException e) {
            // If the setup command fails, reply with a failed indication.
            HttpResponse response = exchange(
                    buildSessionUrl(baseUrl, commandDto.getCommandId()),
                    new Gson().toJson(new SetupAcknowledge().withCommandStatus(CommandStatus.FAILED)),
                    ConnectionInfo.HttpMethod.PUT);
            statusReporter.reportCommandFailed(commandDto, e.getErrorCode(), response.getStatusCode());
            throw new SetupException(e.getMessage(), e.getErrorCode());
        }
    }

    private HttpResponse takeQueuedResponse() throws SeosException2 {
        CredentialKey command = commandQueue.poll();
        return exchange(command.getKeyId(), command.getSerialNumber(), command.getType());
    }

    private HttpResponse fetchFromServer() throws SeosException2, SetupException {
        if (keyStore.getSessionState().getReaderId() == null) {
            keyStore.getSessionState().getLastError();
        }
        final Map<EndpointApiProperty, String> setupRequest = PropertyBuilder.createProperties(keyStore, applicationProperties);
        final HttpResponse response = transport.requestWithType(buildUrl(baseUrl), new Gson().toJson(setupRequest),
                ConnectionInfo.HttpMethod.POST);
        statusReporter.reportProgress(response.getStatusCode());
        if (response.getStatusCode() == 404 || response.getStatusCode() == 400) {
            SetupException setupException = new SetupException(TextCipher.decryptShort("", '\u00a7', '\u0003'),
                    InternalErrorCode.UNKNOWN_INVITATION_CODE);
            statusReporter.reportProgressError(response.getStatusCode(), SetupException.getErrorCode(setupException));
            throw setupException;
        }
        return response;
    }

    /**
     * Sends a request, keeping it queued while it is in flight.
     *
     * @return the response to the sent setup message.
     * @throws SeosException2 if the request fails
     */
    private HttpResponse exchange(String destination, String message, ConnectionInfo.HttpMethod method) throws SeosException2 {
        commandQueue.add(new CredentialKey(destination, message, method));
        HttpResponse response = transport.requestWithType(destination, message, method);
        commandQueue.clear();
        return response;
    }

    private SetupAcknowledge handleCommand(SetupCommand command) {
        switch (command.getCommandType()) {
            case POLL:
                waitForPoll(command);
                return new SetupAcknowledge().withCommandStatus(CommandStatus.OK);
            case AKE:
                return handleAke((AkeCommand) command);
            default:
                throw new IllegalArgumentException(TextCipher.decryptShort("", '9', '\u0001') + command.getCommandType());
        }
    }

    private SetupAcknowledge handleAke(AkeCommand command) {
        if (readerSession == null || !readerSession.isSessionOpen()) {
            readerSession = keyStore.getCredentials().createReaderSession(SeosConstants.getSeosAppletAid(), false);
        }
        List<String> respApdus = new ArrayList<>();
        for (String apdu : command.getCommands()) {
            ApduResult result = readerSession.process(ApduCommand.parseHexString(apdu));
            if (!result.isValidStatus()) {
                throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR);
            }
            respApdus.add(result.toHexString());
        }
        if (!command.isKeepSession()) {
            closeSession();
        }
        SetupAcknowledge response = new SetupAcknowledge();
        response.setCommandStatus(CommandStatus.OK);
        response.setResponseApdus(respApdus);
        return response;
    }

    private void closeSession() {
        if (readerSession != null && readerSession.isSessionOpen()) {
            readerSession.close();
        }
    }

    private String getUrl() {
        return environment.url();
    }

    private void waitForPoll(SetupCommand command) {

        long pollIntervalMillis = ((PollForMoreData) command).getPollIntervalMillis();
        try {
            // The Thread method is looked up by name at runtime.
            Method method = Thread.class.getMethod(StringCipher.decrypt("", '\u00d0', '\u0002'), long.class);
            try {
                method.invoke(null, pollIntervalMillis);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (InterruptedException e) {
            // swallow exception
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private String buildUrl(String baseUrl) {
        return StringFormats.formatPair(this.getUrl(), baseUrl);
    }

    private String buildSessionUrl(String baseUrl, String commandId) {
        return StringFormats.formatQuadAlt(this.getUrl(), baseUrl, commandId,
                keyStore.getSessionState().getReaderId());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static class SetupException extends Exception {
        private final InternalErrorCode errorCode;

        public SetupException(String message, InternalErrorCode errorCode) {
            super(message);
            this.errorCode = errorCode;
        }

        public static InternalErrorCode getErrorCode(SetupException setupException) {
            return setupException.errorCode;
        }
    }
}
