/*
 * Turns setup progress, results and per-command start or failure into events on an optional
 * connection callback. Every report method does nothing when the callback is null. The command
 * methods also count POLL and AKE commands across calls. Those counts shape later PERSONALIZE and
 * AKE events, so one reporter must see a setup's commands in order.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;

public class SetupEventReporter {
    private final ConnectionCallback callback;
    /**
     * Number of AKE events sent so far. It is raised before each one is built, so the first AKE
     * event carries 1.
     */
    private int akeCount = 0;
    /**
     * POLL commands seen so far, whether they started or failed. It is never reset, so each
     * PERSONALIZE event gets the running total.
     */
    private int pollCount = 0;

    public SetupEventReporter(ConnectionCallback callback) {
        this.callback = callback;
    }

    public void reportProgress(int percent) {
        ConnectionCallback connectionCallback = this.callback;
        if (connectionCallback != null) {
            connectionCallback.onMessage(new ProgressEvent(percent));
        }
    }

    /**
     * A null error code is replaced with UNKNOWN_ERROR, so the event always has a reason.
     */
    public void reportProgressError(int percent, InternalErrorCode errorCode) {
        ConnectionCallback connectionCallback = this.callback;
        if (connectionCallback != null) {
            connectionCallback.onMessage(new ProgressEvent(percent, orUnknownError(errorCode)));
        }
    }

    public void reportSuccess() {
        ConnectionCallback connectionCallback = this.callback;
        if (connectionCallback != null) {
            connectionCallback.onMessage(new SetupCompletedEvent());
        }
    }

    public void reportFailure(ApiException e) {
        ConnectionCallback connectionCallback = this.callback;
        if (connectionCallback != null) {
            connectionCallback.onMessage(new SetupFailedEvent(e));
        }
    }

    public void reportCommandStarted(SetupCommand cmd, int progress) {
        // A null command is ignored, and then neither counter moves.
        if (this.callback != null && cmd != null) {
            switch (cmd.getCommandType()) {
                case CDM:
                    this.callback.onMessage(new CdmCommandEvent(progress));
                    return;
                case POLL:
                    // POLL sends no event of its own. For example, after three POLLs, a
                    // PERSONALIZE start reports 3.
                    this.pollCount++;
                    return;
                case PERSONALIZE:
                    this.callback.onMessage(new PersonalizeCommandEvent(progress, this.pollCount));
                    return;
                case AKE:
                    // The pre-increment means the counter and the event agree. Two AKE starts send
                    // counts 1 and then 2.
                    this.callback.onMessage(new AkeCommandEvent(progress, ++this.akeCount));
                    return;
                // Command types not listed here produce no event and change no counter.
                default:
                    return;
            }
        }
    }

    public void reportCommandFailed(SetupCommand cmd, InternalErrorCode errorCode, int progress) {
        if (this.callback != null && cmd != null) {
            InternalErrorCode reason = orUnknownError(errorCode);
            switch (cmd.getCommandType()) {
                case CDM:
                    this.callback.onMessage(new CdmCommandEvent(progress, reason));
                    return;
                case POLL:
                    // A failed POLL counts the same as a started one, so failures still add to the
                    // total passed to PERSONALIZE.
                    this.pollCount++;
                    return;
                case PERSONALIZE:
                    this.callback.onMessage(new PersonalizeCommandEvent(progress, reason, this.pollCount));
                    return;
                case AKE:
                    // Failures share the AKE counter with starts, so a start followed by a failure
                    // reports 1 and then 2.
                    this.callback.onMessage(new AkeCommandEvent(progress, ++this.akeCount, reason));
                    return;
                default:
                    return;
            }
        }
    }

    public void reportMessage(String message) {
        ConnectionCallback connectionCallback = this.callback;
        if (connectionCallback != null) {
            // Free-form text goes through onData, not onMessage, so it is not wrapped in an event.
            connectionCallback.onData(message);
        }
    }

    private InternalErrorCode orUnknownError(InternalErrorCode errorCode) {
        return errorCode != null ? errorCode : InternalErrorCode.UNKNOWN_ERROR;
    }
}
