/*
 * Builds an outcome that hands control to a MobileKeysCallback, clearing the session cache and
 * resetting the connection callback each time createOutcome runs.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallbackCommand implements OutcomeProvider {
    private final static Logger log = LoggerFactory.getLogger(CallbackCommand.class);
    private final MobileKeysCallback callback;
    private final ConnectionCallback transaction;
    private final SessionSettings sessionState;

    public CallbackCommand(MobileKeysCallback callback, ConnectionCallback transaction, SessionSettings sessionSettings) {
        this.callback = callback;
        this.transaction = transaction;
        this.sessionState = sessionSettings;
    }

    public OutcomeResult createOutcome() {
        // The cache is cleared and the transaction reset before the outcome is returned, so both
        // happen on every call.
        sessionState.clearCache();
        transaction.onReset();
        return new CallbackOutcome(callback);
    }
}
