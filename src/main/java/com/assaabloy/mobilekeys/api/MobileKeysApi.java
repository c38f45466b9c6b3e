/*
 * Acts as the process-wide entry point: it holds the SDK configuration and lazily builds the
 * reader connection controller and the mobile keys service from it. initialize must run first and
 * only once. It records the context, configuration, scan settings, device info and a
 * network-change receiver, then sets the flag that every factory method asserts. getMobileKeys
 * wires an event tracker, secure element connection, task runner, queue and resolver into a
 * caching MobileKeys implementation, then runs a migration session. Both lazy objects are created
 * once and returned on later calls.
 */
package com.assaabloy.mobilekeys.api;

import android.annotation.SuppressLint;
import android.content.Context;

import app.crypto.HttpClient;
import app.crypto.CachingMobileKeys;
import app.crypto.CardState;
import app.crypto.CommandExecutor;
import app.crypto.ConnectionCallback;
import app.crypto.CredentialKey;
import app.crypto.DebugFlags;
import app.crypto.DeviceInfo;
import app.crypto.EligibilityChecker;
import app.crypto.EndpointResolver;
import app.crypto.EventFilterStore;
import app.crypto.EventPlugin;
import app.crypto.HceProcessorFactory;
import app.crypto.LoggingPlugin;
import app.crypto.MainThreadExecutor;
import app.crypto.MixpanelTracker;
import app.crypto.MobileKeyLister;
import app.crypto.NetworkChangeReceiver;
import app.crypto.NetworkClient;
import app.crypto.PreferencesQueue;
import app.crypto.ReaderConnectionImpl;
import app.crypto.SecureElementConnector;
import app.crypto.SeosSecureElement;
import app.crypto.SessionConfig;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.tsm.Environment;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Entry point class for the Mobile Keys API, implemented as a singleton.
 * <p>The class is not thread safe during initialization, hence callers must synchronize access before calling {@code initialize()}.
 */
public final class MobileKeysApi implements MobileKeysFactory {

    /**
     * Set by initialize and never cleared, so a second initialize always throws.
     */
    private boolean initialized;
    private Context context;
    private ScanConfiguration scanConfiguration;
    private ReaderConnectionController readerConnectionController;
    private MobileKeys mobileKeys;
    private ApiConfiguration apiConfiguration;
    private DeviceInfo deviceHelper;
    private NetworkChangeReceiver networkStateChecker;
    /**
     * Assigned inside createMobileKeys; getMobileKeys relies on that to start migration right
     * after creation.
     */
    private HceProcessorFactory migrateTaskFactory;

    /**
     * The same executor instance is handed to the command executor and to the caching mobile keys.
     */
    private final Executor uiThreadExecutor = new MainThreadExecutor();

    private MobileKeysApi() {
        // do nothing here
    }

    /**
     * @return the singleton {@link MobileKeysApi} instance
     */
    public static MobileKeysApi getInstance() {
        // The singleton is created when Holder is first loaded, which happens on the first
        // getInstance call.
        return Holder.instance;
    }

    /**
     * Check the device eligibility of running the mobile keys api
     *
     * @param context the application context
     * @throws DeviceEligibilityException if the eligibility check fails
     */
    public static DeviceEligibility checkEligibility(Context context) throws DeviceEligibilityException {
        return EligibilityChecker.verify(context);
    }

    /**
     * Unlike checkEligibility, declares no checked exception.
     */
    public static DeviceEligibility defaultEligibility(Context context){
        return EligibilityChecker.verifyDefault(context);
    }

    /**
     * @return true if the SDK has been initialized
     */
    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Initialize the API instance.
     *
     * @param context       the application context
     * @param configuration SDK configuration details
     */
    public void initialize(Context context, ApiConfiguration configuration, ScanConfiguration scanConfiguration) {
        // The debug-build check runs before the state check, so a mismatched build fails even on a
        // repeat call.
        assertNotDebugSdkOnReleaseBuild(context);
        assertNotInitialized();

        // DeviceInfo and NetworkChangeReceiver receive the context as passed, while the stored
        // field keeps its application context.
        deviceHelper = new DeviceInfo(context);
        this.context = context.getApplicationContext();
        this.scanConfiguration = scanConfiguration;
        this.apiConfiguration = configuration;
        networkStateChecker = new NetworkChangeReceiver(context);

        // Set last, so a failure in any earlier step leaves the instance uninitialized.
        initialized = true;
    }

    /**
     * @return access to the ReaderConnectionController
     */
    public synchronized ReaderConnectionController getReaderConnectionController() {
        assertInitialized();
        // Created on the first call and cached, so later calls return the same controller.
        if (readerConnectionController == null) {
            readerConnectionController = createReaderConnectionController();
        }

        return readerConnectionController;
    }

    @Override
    public final synchronized MobileKeys getMobileKeys() {
        assertInitialized();
        try {
            // Creation and migration happen together, only when no instance exists yet.
            if (mobileKeys == null) {
                mobileKeys = createMobileKeys();

                // Run the migration task once the mobile keys are created
                migrateTaskFactory.createSession().migrate();
            }

            return mobileKeys;
        } catch (ApiException e) {
            throw new IllegalStateException("Not initialized");
        }
    }

    ReaderConnectionController createReaderConnectionController() {
        assertInitialized();
        // Builds a new NetworkClient from the configured network parameters and the CardState
        // obtained for this context.
        return new ReaderConnectionImpl(
                context,
                scanConfiguration,
                apiConfiguration.nfcParameters(),
                new NetworkClient(apiConfiguration.networkParameters(), CardState.getInstance(context)));
    }

    ConnectionCallback createEventManager() {
        assertInitialized();

        String appId = apiConfiguration.applicationId();
        // The application id serves both the tracker and the EventFilterStore, and the plugins are
        // passed in a fixed list order.
        ConnectionCallback eventManager = new MixpanelTracker(context, deviceHelper, networkStateChecker, appId, apiConfiguration.eventParameters(),
                Arrays.asList(new EventPlugin(),
                        new EventFilterStore(context, appId),
                        new LoggingPlugin())
        );

        return eventManager;
    }

    Queue<CredentialKey> createSeosTsmCommunicationQueue() {
        assertInitialized();

        return new PreferencesQueue(context);
    }

    SecureElementConnection createSecureElement(ConnectionCallback eventManager) {
        assertInitialized();

        SecureElementConnector secureElementConnector = new SecureElementConnector(context);
        return secureElementConnector.createConnection(eventManager);
    }

    HttpClient createAsyncTaskRunner() {
        // Skips assertInitialized because it needs only the executor.
        return new CommandExecutor(uiThreadExecutor);
    }

    private void assertInitialized() {
        if (!isInitialized()) {
            throw new IllegalStateException("Mobile Keys SDK not initialized");
        }
    }

    private void assertNotInitialized() {
        if (isInitialized()) {
            throw new IllegalStateException("Mobile Keys SDK already initialized");
        }
    }

    private void assertNotDebugSdkOnReleaseBuild(Context context) {
        // Throws when the host app is not debuggable but the SDK's debug flag is enabled; a
        // debuggable app may use either SDK build.
        if (!DebugFlags.isDebuggable(context) && DebugFlags.isEnabled()) {
            throw new DebugSdkDetectedError("A non-debuggable build can not be used with a debug build of the SDK");
        }
    }

    private MobileKeys createMobileKeys() {
        assertInitialized();
        ConnectionCallback connectionCallback = createEventManager();

        // Must be assigned before getMobileKeys calls migrate; the same callback also goes to the
        // secure element connection and the caching layer.
        migrateTaskFactory = new HceProcessorFactory(context, connectionCallback);

        SecureElementConnection secureElementConnection = createSecureElement(connectionCallback);
        SeosSecureElement secureElement = new SeosSecureElement(secureElementConnection);

        SessionConfig sessionConfig;
        Environment environment = apiConfiguration.environment();
        // Without a configured environment, SessionConfig uses its no-argument form, while
        // EndpointResolver still receives the null environment.
        if (environment != null) {
            sessionConfig = new SessionConfig(environment);
        } else {
            sessionConfig = new SessionConfig();
        }


        CachingMobileKeys cachingMobileKeys = new CachingMobileKeys(secureElement,
                createAsyncTaskRunner(),
                apiConfiguration,
                createSeosTsmCommunicationQueue(),
                connectionCallback,
                deviceHelper,
                networkStateChecker,
                migrateTaskFactory,
                new MobileKeyLister(secureElement),
                new EndpointResolver(secureElement, deviceHelper, environment),
                uiThreadExecutor,
                sessionConfig);

        // The caching instance is registered with both the connection and DeviceInfo, so it
        // receives events from each.
        secureElementConnection.registerListener(cachingMobileKeys);
        deviceHelper.addListener(cachingMobileKeys);

        return cachingMobileKeys;
    }

    private static class Holder {
        /**
         * Holds the singleton; the lint suppression covers the static reference to an object that
         * stores a Context, which initialize sets to the application context.
         */
        @SuppressLint("StaticFieldLeak")
        static final MobileKeysApi instance = new MobileKeysApi();
    }
}
