/*
 * Handles a failed storage decryption by wiping the secure element's vault, then returning an
 * outcome that hands the supplied callback an ApiException with DATA_STORAGE_DECRYPTION_FAILED.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public class DecryptionFailedHandler implements OutcomeProvider {
    private final MobileKeysCallback callback;
    private final SeosSecureElement context;

    public DecryptionFailedHandler(MobileKeysCallback callback, SeosSecureElement context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public OutcomeResult createOutcome() {
        // The wipe runs before the outcome is built, so the vault is already cleared by the time
        // the callback outcome exists.
        this.context.wipeVault();
        return new CallbackOutcome(this.callback, new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED));
    }
}
