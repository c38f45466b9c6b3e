/*
 * Wraps a MobileKeysCallback with an optional ApiException. When execute runs, it reports failure
 * to the callback if an error is held, rebuilding it as a MobileKeysException with the same code,
 * cause and status. Otherwise it reports completion.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public class CallbackOutcome implements OutcomeResult {

    private final MobileKeysCallback callback;
    private final ApiException error;

    public CallbackOutcome(MobileKeysCallback callback, ApiException error) {
        this.callback = callback;
        this.error = error;
    }

    public CallbackOutcome(MobileKeysCallback callback) {
        this(callback, null);
    }

    @Override
    public void execute() {
        if (this.error != null) {
            this.callback.handleMobileKeysTransactionFailed(new MobileKeysException(error.getErrorCode(), error.getCause(), error.getErrorStatus()));
        } else {
            this.callback.handleMobileKeysTransactionCompleted();
        }
    }

    @Override
    public boolean isReady() {
        // Ready only when no error was supplied, so the one-argument constructor always yields a
        // ready outcome.
        return this.error == null;
    }
}
