/*
 * Builds the outcome for a finished operation: createOutcome first has a ReadbackUrlNotifier over
 * the secure element notify readbacks, then returns a CallbackOutcome wrapping the given callback.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class CallbackTaskFactory implements OutcomeProvider {
    private final SeosSecureElement secureElement;
    private final MobileKeysCallback callback;

    public CallbackTaskFactory(SeosSecureElement secureElement, MobileKeysCallback callback) {
        this.secureElement = secureElement;
        this.callback = callback;
    }

    @Override
    public OutcomeResult createOutcome() {
        (new ReadbackUrlNotifier(this.secureElement)).notifyReadbacks();
        return new CallbackOutcome(this.callback);
    }
}
