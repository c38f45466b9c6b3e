package app.crypto;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseScanner {
    private static final Logger log = LoggerFactory.getLogger(BaseScanner.class);

    private final TaskExecutor scheduler;
    private final Context context;
    private final SessionCallbacks settings;
    private final ReaderInfo2 callbacks;

    private final Runnable startCallback;
    private final Runnable stopCallback;

    public BaseScanner(TaskExecutor scheduler, Context context, SessionCallbacks settings, ReaderInfo2 callbacks) {
        this.scheduler = scheduler;
        this.context = context;
        this.settings = settings;
        this.callbacks = callbacks;

        this.startCallback = () -> canStart();
        this.stopCallback = () -> canStop();
    }

    // Hook methods
    public abstract boolean canStart();
    public abstract boolean canStop();

    public abstract void setScanning(boolean scanning);
    public abstract boolean write(String target, byte[] data);

    public void postStart() {
        scheduler.putTaskWithTimeout(startCallback, 0L);
    }

    public void cancelTasks() {
        scheduler.removeTask(startCallback);
        scheduler.enqueueTaskFirst(stopCallback);
    }

    public void startScan() {
        log.debug(StringDecoder.decodeSimple("", 'K', '\u0003'));
        postStart();
    }

    public void stopScan() {
        log.debug(StringDecoder.decodeTriple("", (char) 147, '\u00e1', '\u0000'));
        cancelTasks();
    }

    public void pauseScan() {
        setScanning(false);
    }

    public void restartScan() {
        log.debug(StringDecoder.decodeTriple("", (char) 158, (char) 177, '\u0003'));
        cancelTasks();
        postStart();
    }

    // Getter methods
    public TaskExecutor getScheduler() { return this.scheduler; }

    public SessionCallbacks getDelegate() { return this.settings; }

    public Context getContext() { return this.context; }

    public ReaderInfo2 getSettings() { return this.callbacks; }

    public BluetoothManager getBluetoothManager() {
        return (BluetoothManager) this.context.getSystemService(StringDecoder.decodeTriple("", 'C', (char) 214, '\u0002'));
    }
}
