package app.crypto;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import kotlin.TuplesKt;

/**
 * A CDM command of the endpoint setup, started or failed, with the setup's progress.
 */
public final class CdmCommandEvent extends BaseEvent {

    public CdmCommandEvent(int progress) {
        super(ApduMessage.EventType.CDM_COMMAND, TuplesKt.to("progress", progress));
    }

    public CdmCommandEvent(int progress, InternalErrorCode reason) {
        super(ApduMessage.EventType.CDM_COMMAND, TuplesKt.to("progress", progress), TuplesKt.to("reason", reason.name()));
    }
}
