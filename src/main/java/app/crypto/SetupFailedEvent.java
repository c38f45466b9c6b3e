package app.crypto;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import kotlin.TuplesKt;

/**
 * An endpoint setup that failed, with its error code.
 */
public final class SetupFailedEvent extends BaseEvent {

    public SetupFailedEvent(ApiException e) {
        super(ApduMessage.EventType.SETUP_FAILED, TuplesKt.to("error", String.valueOf(e.getErrorCode())));
    }
}
