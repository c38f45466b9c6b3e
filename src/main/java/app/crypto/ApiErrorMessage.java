package app.crypto;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import kotlin.TuplesKt;

/**
 * An operation of the API that failed, with its error code.
 */
public final class ApiErrorMessage extends BaseEvent {

    public ApiErrorMessage(ApiException e) {
        super(ApduMessage.EventType.API_ERROR, TuplesKt.to("error", String.valueOf(e.getErrorCode())));
    }
}
