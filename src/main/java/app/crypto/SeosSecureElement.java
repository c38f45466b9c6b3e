package app.crypto;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnectionException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosConnection;
import com.assaabloy.seos.access.SeosOfflineScriptExecutor;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.util.SeosConstants;

import app.util.StringCipher;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSecureElement {
    private static final Logger logger = LoggerFactory.getLogger(SeosSecureElement.class);
    private static final int DEFAULT_RETRY_COUNT = 20;
    private static final int DEFAULT_TIMEOUT_MS = 2000;
    private final SecureElementConnection connection;
    private final SeosConnection seosConnection;
    private int retryCount = 20;
    private int timeoutMillis = 2000;

    public SeosSecureElement(SecureElementConnection secureElementConnection) {
        this.connection = secureElementConnection;
        this.seosConnection = new SeosConnection(secureElementConnection);
    }

    public byte[] getAppletAid() {
        return SeosConstants.getSeosAppletAid();
    }

    public Session openSession(SessionParameters sessionParameters) throws SessionException {
        this.connectWithRetry(this.connection, this.timeoutMillis, this.retryCount);

        try {
            this.connection.select(SeosConstants.getSeosAppletAid(), false);
            return new SeosSession(this.connection, this.seosConnection.establishSession(sessionParameters));
        } catch (IOException e) {
            this.connection.close();
            throw new SecureElementConnectionException(StringDecoder.decodeSimple("", '\u00a9', '\u0004'), e);
        } catch (SessionException e) {
            this.connection.close();
            throw e;
        }
    }

    public ReaderSession createReaderSession(byte[] aidInfo, boolean isActivated) {
        this.connectWithRetry(this.connection, this.timeoutMillis, this.retryCount);

        try {
            return new SeosSessionFactory(this.connection, aidInfo, isActivated);
        } catch (IOException e) {
            this.connection.close();
            throw new SecureElementConnectionException(StringDecoder.decodeTriple("", '|', 'c', '\u0002'), e);
        }
    }

    public ScriptResult executeOfflineScript(CommandSequence commands) {
        this.connectWithRetry(this.connection, this.timeoutMillis, this.retryCount);

        List responses;
        try {
            // Select Applet AID
            this.connection.select(this.getAppletAid(), false);

            // Execute Script
            SeosOfflineScriptExecutor executor = new SeosOfflineScriptExecutor(this.connection);
            responses = executor.execute(commands.getCommands());
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e, StringDecoder.decodeTriple("", '\u00ab', 't', '\u0001'));
        } finally {
            this.connection.close();
        }

        return new ScriptResult(responses);
    }

    public SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters parameters) {
        try {
            return this.connection.uninstall(parameters);
        } catch (Exception e) {
            logger.error(StringDecoder.decodeTriple("", '\u00be', '\u0096', '\u0001'), e);
            return SecureElementConnection.UninstallResult.FAILED;
        }
    }

    public boolean wipeVault() {
        return this.connection.removeVault();
    }

    public void connectWithRetry(SecureElementConnection connection, int attempts, int delayMillis) {
        try {
            int attemptsRemaining = attempts;

            do {
                synchronized (connection) {
                    // Try to open connection atomically
                    if (!connection.isConnectionOpen()) {
                        connection.open();
                        return; // Success - exit method
                    }
                }

                // Connection is in use, wait before the next attempt
                try {
                    logger.debug(StringDecoder.decodeTriple("", '\u008e', '(', '\u0002'));
                    long delay = (long) delayMillis;
                    Class threadClass = Thread.class;

                    // Variable arguments for reflection call
                    Object[] reflectionArgs = new Object[]{delay};

                    // Obfuscated method name via reflection cipher
                    String obfuscatedMethodName = StringCipher.encodeInterned("", 'T', '\u0001');
                    Method method = threadClass.getMethod(obfuscatedMethodName, long.class);

                    try {
                        method.invoke((Object) null, reflectionArgs); // null for static method
                    } catch (InvocationTargetException wrapperException) {
                        throw wrapperException.getCause();
                    }
                } catch (InterruptedException interruptedException) {
                    logger.warn(StringDecoder.decodeSimple("", '\u001d', '\0'), interruptedException);
                }

                // The remaining budget shrinks by the delay of each attempt
                attemptsRemaining = attemptsRemaining - delayMillis;

            } while (attemptsRemaining > 0);

            // All retries exhausted
            throw new ApiException(InternalErrorCode.SDK_BUSY, StringDecoder.decodeTriple("", '\u00d6', 'K', '\u0001'));
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public void setRetryPolicy(int newRetryCount, int newTimeoutMillis) {
        this.retryCount = newRetryCount;
        this.timeoutMillis = newTimeoutMillis;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
