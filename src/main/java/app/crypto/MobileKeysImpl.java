/*
 * Implements the MobileKeys API on top of a secure-element session manager, an endpoint resolver
 * and a key lister. Each public call either runs directly or becomes a job handed to the shared
 * HttpClient state. Startup, setup and update read the endpoint info first, then build a list of
 * OutcomeProvider steps wrapped in one CommandChain. Direct calls turn any failure into a
 * MobileKeysException for the caller; the job-based calls instead report failures to their
 * MobileKeysCallback. The pending credential queue and sessionSettings are shared by several steps
 * and decide whether setup counts as complete.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.Commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves three interfaces at once: the public MobileKeys API, a reader, and an API holder that
 * exposes the event callback through getCommand.
 */
public class MobileKeysImpl implements MobileKeys, MobileKeysReader, MobileKeysApiHolder {

    private static final Logger LOG = LoggerFactory.getLogger(MobileKeysImpl.class);

    private final SeosSecureElement sessionManager;
    private final HttpClient sdkState;
    private final ApiConfiguration configuration;
    private final ConnectionCallback eventBus;
    private final SessionProvider transactionFactory;
    private final TransactionRetrier readbackScheduler;
    private final SessionSettings sessionSettings;
    /**
     * Credentials still waiting to be processed; setup counts as complete only when this is empty,
     * and clearEndpointState empties it.
     */
    private final Queue<CredentialKey> pendingQueue;
    private final ConnectionInfo jobFactory;
    private final MobileKeyLister keyManager;
    private final EndpointResolver endpointManager;
    private final TimedLease jobRunner;
    /**
     * Set once the status callback has fired in notifyEnvironmentName, so the environment name and
     * key count are reported at most once per instance.
     */
    private boolean welcomeShown = false;

    public MobileKeysImpl(
            SeosSecureElement sessionManager,
            HttpClient sdkState,
            ApiConfiguration configuration,
            Queue<CredentialKey> pendingQueue,
            ConnectionCallback eventBus,
            SessionSettings sessionSettings,
            StateListener stateListener,
            SessionProvider transactionFactory,
            MobileKeyLister keyManager,
            EndpointResolver endpointManager,
            ConnectionInfo jobFactory
    ) {

        this.sessionManager = sessionManager;
        this.sdkState = sdkState;
        this.configuration = configuration;
        this.pendingQueue = pendingQueue;
        this.sessionSettings = sessionSettings;
        this.eventBus = eventBus;
        this.transactionFactory = transactionFactory;
        this.jobFactory = jobFactory;
        // Built here rather than passed in, and shares the same sdkState and sessionManager as the
        // jobs this class submits.
        readbackScheduler = new TransactionRetrier(sdkState, stateListener, sessionManager);
        this.keyManager = keyManager;
        this.endpointManager = endpointManager;
        // Created per instance; this class only hands it out through getJobRunner.
        jobRunner = new TimedLease();
    }

    /**
     * Treats null and a zero-length string alike; endpointUpdate uses it to reject endpoint info
     * whose Seos id or download URL is missing.
     */
    private static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    @Override
    public Session openSeosAccessApiSession(SessionParameters sessionParameters) throws MobileKeysException {
        try {
            return sessionManager.openSession(sessionParameters);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    @Override
    public ReaderSession openReaderSession() throws MobileKeysException {
        try {
            // Opens the reader session against the applet AID reported by the session manager
            // itself.
            return sessionManager.createReaderSession(sessionManager.getAppletAid(), true);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    @Override
    public void scheduleReadback() {
        // Starts the retrier at once, whereas startup and update only call retryIfNeeded after
        // their own work.
        readbackScheduler.start();
    }

    @Override
    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        try {
            return keyManager.listKeys();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    @Override
    public EndpointInfo getEndpointInfo() throws MobileKeysException {
        try {
            return endpointManager.fetchEndpointInfo();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Only a VAULT_CORRUPT failure becomes a null result, so callers can reset storage instead of
     * failing; every other error code is rethrown unchanged. Callers must treat null as a corrupt
     * vault, not as a missing endpoint.
     */
    private EndpointInfo getEndpointInfoSafe() throws MobileKeysException {
        try {
            return getEndpointInfo();
        } catch (MobileKeysException e) {
            if (e.getErrorCode() == MobileKeysApiErrorCode.VAULT_CORRUPT) {
                LOG.error(StringDecoder.decodeSimple("",
                        (char) 207, (char) 5), e);
                return null;
            }
            throw e;
        }
    }

    private void setSdkBusy(boolean busy) {
        eventBus.onMessage(new DataEvent(DataEvent.EventType.SDK_BUSY, busy));
    }

    /**
     * An unpersonalized endpoint completes the callback at once with no job. A personalized one
     * queues callback, session and property-update steps as one chain. A corrupt vault clears the
     * busy flag and queues a reset job. An ApiException is converted before reaching the callback,
     * while a MobileKeysException goes through as is.
     */
    @Override
    public void applicationStartup(MobileKeysCallback callback, ApplicationProperty... applicationProperties) {
        try {
            // Errors inside are logged and swallowed, so this never blocks startup.
            notifyEnvironmentName(eventBus);
            EndpointInfo ei = getEndpointInfoSafe();
            if (ei != null) {
                List<OutcomeProvider> commands = new ArrayList<>();
                if (!ei.isPersonalized()) {
                    callback.handleMobileKeysTransactionCompleted();
                    // Returning here also skips the retryIfNeeded call at the end.
                    return;
                }
                EndpointConfig endpointConfig = new EndpointConfig(
                        ei, sessionSettings, configuration, sessionManager);
                commands.add(new CallbackCommand(callback, eventBus, sessionSettings));
                commands.add(transactionFactory.createSessionWithProperties(callback, jobFactory, endpointConfig, sessionSettings, pendingQueue, Arrays.asList(applicationProperties)));
                commands.add(new UpdatePropertiesTask(jobFactory, callback, endpointConfig, applicationProperties));
                // The chain runs its steps in list order: callback handling first, then the
                // session, then the property update.
                submitJob(new CommandChain(commands));
            } else {
                LOG.warn(StringDecoder.decodeSimple("",
                        (char) 85, (char) 2));
                setSdkBusy(false);
                scheduleReset(callback);
            }
            readbackScheduler.retryIfNeeded();
        } catch (ApiException e) {
            callback.handleMobileKeysTransactionFailed(convertApiException(e));
        } catch (MobileKeysException e) {
            callback.handleMobileKeysTransactionFailed(e);
        }
    }

    @Override
    public void endpointSetup(MobileKeysCallback callback, String invitationCode, ApplicationProperty... applicationProperties) {
        // Wraps the properties in a builder-made configuration and delegates to the overload
        // below.
        endpointSetup(callback, invitationCode, new EndpointSetupConfiguration.Builder().setApplicationProperties(applicationProperties).build());
    }

    @Override
    public void endpointSetup(MobileKeysCallback callback, String invitationCode, EndpointSetupConfiguration endpointSetupConfiguration) {
        // A null configuration becomes a default one, so the later applicationProperties and
        // setupAkeKey calls have an object to read.
        if (endpointSetupConfiguration == null) {
            endpointSetupConfiguration = new EndpointSetupConfiguration.Builder().build();
        }
        try {
            // Fires DEACTIVATED then ACTIVATED before any validation, so listeners see the pair
            // even when the code is then rejected.
            notifyStateChanged();
            // local format validation only
            if (!InvitationCode.validateCodeFormat(invitationCode)) {
                throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
            }
            // retrieve endpoint info
            EndpointInfo ei = getEndpointInfoSafe();
            // The vault is wiped and the info read again; this second read has no corrupt-vault
            // guard, so a further failure goes to the catch blocks below.
            if (ei == null) {
                // reset storage
                clearSessionState();
                ei = getEndpointInfo();
            }

            // if setup is incomplete and the invitation code changed - reset storage
            if (!isSetupComplete(ei) && !invitationCode.equals(sessionSettings.getConfigJson()))
                clearEndpointState();

            // Stored before the environment checks, so it is kept even if those checks throw.
            sessionSettings.setAlias(invitationCode);

            // environment from the configuration, or derived from the invitation code
            Environment environment;
            // With no configured environment, the invitation code picks it; with one, the code
            // must match it. Either way, the endpoint's personalized environment is then checked
            // against the result.
            if (configuration.environment() == null) {
                environment = DefaultSettings.environmentFromInvitationCode(invitationCode);
            } else {
                environment = configuration.environment();
                DefaultSettings.verifyInvitationCode(environment, invitationCode);
            }
            DefaultSettings.verifyPersonalizedEnvironment(environment, ei);

            LOG.debug(StringDecoder.decodeSimple("",
                    (char) 109, (char) 4));

            List<OutcomeProvider> commands = new ArrayList<>();
            commands.add(new CallbackCommand(callback, eventBus, sessionSettings));
            commands.add(new ApduSetupProcessor(
                    pendingQueue,
                    environment,
                    jobFactory,
                    invitationCode,
                    callback,
                    new EndpointConfig(ei, sessionSettings, configuration, sessionManager),
                    eventBus,
                    sessionSettings,
                    endpointSetupConfiguration.applicationProperties()
            ));

            // add Ake key if present
            if (endpointSetupConfiguration.setupAkeKey() != null) {
                // Runs synchronously here, before the chain is submitted.
                AkeKeySetup.applyAkeKey(endpointSetupConfiguration.setupAkeKey());
            }

            submitJob(new CommandChain(commands));
        } catch (ApiException e) {
            // Unlike startup and update, setup failures are also broadcast on the event callback,
            // not only passed to the MobileKeysCallback.
            MobileKeysException mobileKeysException = convertApiException(e);
            notifyApiError(e);
            callback.handleMobileKeysTransactionFailed(mobileKeysException);
        } catch (Exception e) {
            // Any other exception is wrapped as UNKNOWN_ERROR, so listeners and the callback still
            // get an error built from an ApiException.
            ApiException apiException = toApiException(e);
            notifyApiError(apiException);
            callback.handleMobileKeysTransactionFailed(convertApiException(apiException));
        }
    }

    @Override
    public void unregisterEndpoint(MobileKeysCallback callback) {
        try {
            // Only a MobileKeysException from reading the endpoint or submitting the job is
            // reported to the callback here.
            startUnregister(callback);
        } catch (MobileKeysException e) {
            callback.handleMobileKeysTransactionFailed(e);
        }
    }

    private void clearSessionState() {
        sessionManager.wipeVault();
    }

    private void startUnregister(MobileKeysCallback callback) throws MobileKeysException {
        // Reads the endpoint without the corrupt-vault guard and without checking personalization,
        // so any read failure goes to the callback from unregisterEndpoint.
        EndpointInfo endpointInfo = getEndpointInfo();
        String directDownloadUrl = endpointInfo.getDirectDownloadURL();
        String seosId = endpointInfo.getSeosId();
        OutcomeProvider unregisterJob = new SetupAction(directDownloadUrl, seosId, sessionSettings, jobFactory, sessionManager, callback, eventBus);
        submitJob(unregisterJob);
    }

    /**
     * Needs a personalized endpoint with both Seos id and download URL present; otherwise it fails
     * through the callback with ENDPOINT_NOT_SETUP or INTERNAL_ERROR. A corrupt vault takes the
     * same reset path as applicationStartup.
     */
    @Override
    public void endpointUpdate(MobileKeysCallback callback) {
        try {
            LOG.debug(StringDecoder.decodeSimple("",
                    (char) 65, (char) 3));
            EndpointInfo ei = getEndpointInfoSafe();
            if (ei != null) {
                if (!ei.isPersonalized()) {
                    throw new ApiException(InternalErrorCode.ENDPOINT_NOT_SETUP);
                }
                if (isNullOrEmpty(ei.getSeosId()) || isNullOrEmpty(ei.getDirectDownloadURL())) {
                    throw new ApiException(InternalErrorCode.INTERNAL_ERROR);
                }

                List<OutcomeProvider> commands = new ArrayList<>();
                String directDownloadURL = ei.getDirectDownloadURL();
                String seosId = ei.getSeosId();

                commands.add(new SeosDefaultHandler(directDownloadURL, seosId, sessionSettings, jobFactory, sessionManager, callback, eventBus));

                submitJob(new CommandChain(commands));
            } else {
                LOG.warn(StringDecoder.decodeSimple("",
                        (char) 183, (char) 3));
                setSdkBusy(false);
                scheduleReset(callback);
            }
            readbackScheduler.retryIfNeeded();
        } catch (ApiException e) {
            callback.handleMobileKeysTransactionFailed(convertApiException(e));
        } catch (MobileKeysException e) {
            callback.handleMobileKeysTransactionFailed(e);
        }
    }

    @Override
    public boolean isEndpointSetupComplete() throws MobileKeysException {
        LOG.debug(StringDecoder.decodeSimple("",
                (char) 146, (char) 5));
        // Throws rather than returning false when the endpoint info cannot be read, including when
        // the vault is corrupt.
        return isSetupComplete(getEndpointInfo());
    }

    @Override
    public String generateOtp(MobileKey mobileKey) throws MobileKeysException {
        try {
            // Refuses with SDK_BUSY, based on sdkState, before touching the secure element.
            checkNotBusy();
            return new OtpReader(sessionManager, mobileKey).readOtpValue();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    @Override
    public long getOtpCounter(MobileKey mobileKey) throws MobileKeysException {
        try {
            checkNotBusy();
            return new OtpReader(sessionManager, mobileKey).readOtpCounter();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    @Override
    public void activateKey(MobileKey mobileKey) throws MobileKeysException {
        setKeyActive(mobileKey, true);
    }

    @Override
    public void deactivateKey(MobileKey mobileKey) throws MobileKeysException {
        setKeyActive(mobileKey, false);
    }

    /**
     * Opens an admin session and sends one enable/disable command for the key's OID. The finally
     * block closes the session even when the result check throws. If opening fails, session stays
     * null and close is skipped.
     */
    private void setKeyActive(MobileKey mobileKey, boolean active) throws MobileKeysException {
        Session session = null;
        try {
            LOG.debug(StringDecoder.decodeTriple("",
                    (char) 230, (char) 191, (char) 3));
            session = openSeosAccessApiSession(ADMIN_SESSION_PARAMS);
            ResultChecker.throwIfFailed(session.execute(Commands.enableDisableAdf(mobileKey.getIdentifier().oid(), active)), StringDecoder.decodeSimple("",
                    (char) 47, (char) 5));
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Listener registration is not supported; both calls throw UnsupportedOperationException.
     */
    @Override
    public void addListener(MobileKeysListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeListener(MobileKeysListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConnectionCallback getCommand() {
        return eventBus;
    }

    private void clearEndpointState() {
        // After this the queue is empty, so isSetupComplete then depends only on personalization.
        sessionManager.uninstall(null);
        pendingQueue.clear();
    }

    private boolean isSetupComplete(EndpointInfo ei) {
        // Example: personalized with two credentials still queued gives false; personalized with
        // an empty queue gives true.
        return ei.isPersonalized() && pendingQueue.isEmpty();
    }

    private MobileKeysException convertApiException(ApiException e) {
        LOG.debug(e.getClass().getName() + StringDecoder.decodeSimple("",
                (char) 43, (char) 5) + e.getMessage(), e);
        // Copies the error code, cause and error status of the ApiException, but does not keep the
        // ApiException itself as the cause.
        return new MobileKeysException(e.getErrorCode(), e.getCause(), e.getErrorStatus());
    }

    /**
     * Passes a MobileKeysException through, maps an ApiException through convertApiException, and
     * wraps anything else as INTERNAL_ERROR with the original as cause.
     */
    private MobileKeysException convertException(Exception e) {
        if (e instanceof MobileKeysException) {
            return (MobileKeysException) e;
        } else if (e instanceof ApiException) {
            return convertApiException((ApiException) e);
        } else {
            LOG.debug(e.getClass().getName() + StringDecoder.decodeSimple("",
                    (char) 138, (char) 5) + e.getMessage(), e);
            return new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, e);
        }
    }

    /**
     * A non-ApiException is wrapped as UNKNOWN_ERROR with the original as cause.
     */
    private ApiException toApiException(Exception e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        } else {
            return new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    private void checkNotBusy() throws MobileKeysException {
        if (sdkState.isDone()) {
            LOG.debug(StringDecoder.decodeTriple("",
                    (char) 127, (char) 255, (char) 1));
            throw new MobileKeysException(MobileKeysApiErrorCode.SDK_BUSY);
        }
    }

    /**
     * submitJob always passes false, which selects sdkState.onStepCompleted.
     */
    private void submitJob(OutcomeProvider job) throws ApiException {
        runJob(job, false);
    }

    private void runJob(OutcomeProvider job, boolean busyHandled) throws ApiException {
        // Any failure from the state is rethrown as ApiException, so callers' ApiException
        // handlers catch it.
        try {
            if (busyHandled) {
                sdkState.onStepStarted(job);
            } else {
                sdkState.onStepCompleted(job);
            }
        } catch (Exception e) {
            throw toApiException(e);
        }
    }

    private void notifyStateChanged() {
        // Skipped when no event callback was supplied.
        if (eventBus != null) {
            eventBus.onEvent(ApduMessage.EventType.DEACTIVATED);
            eventBus.onEvent(ApduMessage.EventType.ACTIVATED);
        }
    }

    private void notifyApiError(ApiException apiException) {
        if (eventBus != null) {
            eventBus.onMessage(new ApiErrorMessage(apiException));
        }
    }

    private void notifyEnvironmentName(ConnectionCallback connectionCallback) {
        // Only a personalized endpoint reports: its server name is mapped back to an Environment
        // and sent with the current key count once. Any error is logged at warn level and dropped.
        try {
            EndpointInfo endpointInfo = getEndpointInfo();
            if (endpointInfo.isPersonalized()) {
                Environment environment = DefaultSettings.fromDisplayName(endpointInfo.getServer());
                int keysAmount = listMobileKeys().size();
                if (!welcomeShown) {
                    connectionCallback.onStatus(environment.displayName(), keysAmount);
                    welcomeShown = true;
                }
            }
        } catch (Exception e) {
            LOG.warn(StringDecoder.decodeTriple("",
                    (char) 182, (char) 147, (char) 2), e);
        }
    }

    private void scheduleReset(MobileKeysCallback callback) {
        // Queues a job built from the callback and session manager; startup and update use it when
        // the vault is corrupt.
        OutcomeProvider resetJob = new DecryptionFailedHandler(callback, sessionManager);
        submitJob(resetJob);
    }

    public TimedLease getJobRunner() {
        return jobRunner;
    }
}
