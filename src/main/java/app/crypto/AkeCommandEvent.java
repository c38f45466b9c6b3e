package app.crypto;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import kotlin.TuplesKt;

/**
 * An AKE command of the endpoint setup, started or failed, with the setup's progress and its number among the
 * setup's AKE commands.
 */
public final class AkeCommandEvent extends BaseEvent {

    public AkeCommandEvent(int progress, int akeCount) {
        super(ApduMessage.EventType.AKE_COMMAND, TuplesKt.to("progress", progress), TuplesKt.to("count", akeCount));
    }

    public AkeCommandEvent(int progress, int akeCount, InternalErrorCode reason) {
        super(ApduMessage.EventType.AKE_COMMAND, TuplesKt.to("progress", progress), TuplesKt.to("count", akeCount),
                TuplesKt.to("reason", reason.name()));
    }
}
