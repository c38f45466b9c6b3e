package app.crypto;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import kotlin.TuplesKt;

/**
 * A personalize command of the endpoint setup, started or failed, with the setup's progress and the number of
 * polls before it.
 */
public final class PersonalizeCommandEvent extends BaseEvent {

    public PersonalizeCommandEvent(int progress, int pollCount) {
        super(ApduMessage.EventType.PERSONALIZE_COMMAND, TuplesKt.to("progress", progress), TuplesKt.to("polls", pollCount));
    }

    public PersonalizeCommandEvent(int progress, InternalErrorCode reason, int pollCount) {
        super(ApduMessage.EventType.PERSONALIZE_COMMAND, TuplesKt.to("progress", progress), TuplesKt.to("reason", reason.name()),
                TuplesKt.to("polls", pollCount));
    }
}
