package app.crypto;

import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.BleSessionReport;

import kotlin.TuplesKt;

/**
 * Reports the start and the end of a session with a reader (BLE, HCE or network) to the
 * {@link ConnectionCallback}: the start is timed, the end is tracked.
 */
public class ReaderSessionReporter {
    private final ConnectionCallback callback;

    public ReaderSessionReporter(ConnectionCallback callback) {
        this.callback = callback;
    }

    /**
     * A session with a reader has started.
     */
    public void register() {
        callback.onEvent(ApduMessage.EventType.DEACTIVATED);
        callback.onMessage(new BaseEvent(ApduMessage.EventType.ACTIVATED));
    }

    public void markConnecting() {
        register();
    }

    public void onOperationStarted() {
        register();
    }

    /**
     * The session with the reader has ended.
     */
    public void execute() {
        callback.onMessage(new BaseEvent(ApduMessage.EventType.DEACTIVATED));
    }

    /**
     * The BLE session with the reader has ended.
     *
     * @param report       the session's report
     * @param triggerTime  elapsed realtime of the opening trigger, in milliseconds
     */
    public void notifySessionEnded(BleSessionReport report, long triggerTime) {
        callback.onMessage(new BaseEvent(ApduMessage.EventType.DEACTIVATED, TuplesKt.to("report", report.getReport()),
                TuplesKt.to("duration", SystemClock.elapsedRealtime() - triggerTime)));
    }

    public void handleReport(BleSessionReport report, long triggerTime) {
        notifySessionEnded(report, triggerTime);
    }
}
