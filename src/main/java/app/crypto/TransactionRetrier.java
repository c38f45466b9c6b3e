package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionRetrier implements Callback, MobileKeysCallback {

    private final static Logger log = LoggerFactory.getLogger(TransactionRetrier.class);

    // 5 seconds
    private static final long RETRY_INTERVAL_MS = 5 * 1000;

    private final HttpClient dispatcher;
    private final StateListener networkMonitor;
    private final SeosSecureElement commandChain;
    private long lastAttemptTime = 0;

    public TransactionRetrier(HttpClient dispatcher, StateListener networkMonitor, SeosSecureElement commandChain) {
        this.dispatcher = dispatcher;
        this.networkMonitor = networkMonitor;
        this.commandChain = commandChain;
    }

    public void start() {
        log.debug(StringDecoder.decode("", '\u0018', '\u0002'));
        connect();
    }

    public void retryIfNeeded() {
        if (!isWithinCooldown()) {
            log.debug(StringDecoder.decodeWithOffset("", '\u008e', '\u00da', '\u0001'));
            connect();
        } else {
            log.debug(StringDecoder.decode("", '\u001f', '\0'));
        }
    }

    private void connect() {
        if (networkMonitor.hasPending()) {
            attemptTransaction();
        } else {
            log.debug(StringDecoder.decode("", 'E', '\u0001'));
            networkMonitor.onStateChanged(this);
        }
    }

    private void attemptTransaction() {
        try {
            lastAttemptTime = currentTimeMillis();
            dispatcher.onStepFailed(new CallbackTaskFactory(commandChain, this));
        } catch (Exception e) {
            lastAttemptTime = 0;
            log.error(StringDecoder.decodeWithOffset("", '\u00e7', '\u0094', '\u0002'), e);
        }
    }

    @Override
    public void onComplete() {
        log.debug(StringDecoder.decode("", 'C', '\u0003'));
        attemptTransaction();
        networkMonitor.reset();
    }

    @Override
    public void handleMobileKeysTransactionCompleted() {
        log.debug(StringDecoder.decodeWithOffset("", '\u007f', '\u00bf', '\u0002'));
    }

    @Override
    public void handleMobileKeysTransactionFailed(MobileKeysException e) {
        log.warn(StringDecoder.decodeWithOffset("", '\u0010', '\u00e2', '\u0003'), e);
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    private boolean isWithinCooldown() {
        return currentTimeMillis() - lastAttemptTime < RETRY_INTERVAL_MS;
    }

}
