package app.crypto;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BleScanner4 {
    private static final Logger log = LoggerFactory.getLogger(BleScanner4.class);
    private final TaskExecutor bleAdapter;
    private final Runnable startScanTask;
    private final Runnable stopScanTask;
    private final Context context;
    private final ReaderInfo2 settings;
    private boolean scanning = false;
    private final BleConnectionListener callbacks;

    private final class ScanStopper implements Runnable {
        private ScanStopper() {
        }

        public void run() {
            try {
                doScan();
            } catch (Exception ex) {
                getLogger().error(StringTable.decodeSimple("", '|', '\u0004'), ex);
            }
            setScanning(BleScanner4.this, false);
        }
    }

    private final class ScanStarter implements Runnable {
        private ScanStarter() {
        }

        public void run() {
            if (isBluetoothReady()) {
                getLogger().debug(StringTable.decodeSimple("", 'M', '\u0005'));
                setScanning(BleScanner4.this, isScanEnabled());
            } else if (!BleSupportHelper.hasBlePermission(BleScanner4.contextOf(BleScanner4.this))) {
                getLogger().warn(StringTable.decodeSimple("", '\u00e5', '\u0004'));
                BleScanner4.this.scheduleScan(((getSettings().getTimestamp() * 10L)));
            } else {
                getLogger().trace(StringTable.decodeSimple("", '\u00a6', '\u0000'));
                BleScanner4.this.scheduleScan(getSettings().getTimestamp());
            }
        }
    }

    public abstract boolean doScan();

    public abstract boolean isBluetoothReady();

    public abstract boolean isScanEnabled();

    public BleScanner4(TaskExecutor bleAdapter, Context context, ReaderInfo2 settings, BleConnectionListener callbacks) {
        this.bleAdapter = bleAdapter;
        this.context = context;
        this.settings = settings;
        this.callbacks = callbacks;
        this.startScanTask = new ScanStarter();
        this.stopScanTask = new ScanStopper();
    }

    public void start() {
        prepare();
        startScanning();
    }

    public void startScanning() {
        log.debug(StringTable.decodeTriple("", '\u0098', '\u000e', '\u0003'));
        scheduleScan(0);
    }

    public void prepare() {
        log.debug(StringTable.decodeSimple("", '\u008c', '\u0004'));
        registerCallbacks();
    }

    public void registerCallbacks() {
        bleAdapter.removeTask(startScanTask);
        bleAdapter.enqueueTaskFirst(stopScanTask);
    }

    public void scheduleScan(long timestamp) {
        bleAdapter.putTaskWithTimeout(startScanTask, timestamp);
    }

    public void scheduleScanNow() {
        scheduleScan(0);
    }

    public BluetoothManager getBluetoothManager() {
        return (BluetoothManager) context.getSystemService(StringTable.decodeSimple("", '\u00af', '\u0001'));
    }

    public synchronized boolean isScanning() {
        return this.scanning;
    }

    public void notifyConnecting() {
        callbacks.onConnecting();
    }

    public void notifyConnected() {
        callbacks.onConnected();
    }

    public void notifyAuthenticated() {
        callbacks.onAuthenticated();
    }

    public void notifyReady() {
        callbacks.onReady();
    }

    public void notifyDisconnecting() {
        callbacks.onDisconnecting();
    }

    public void notifyDisconnected() {
        callbacks.onDisconnected();
    }

    public ReaderInfo2 getSettings() {
        return this.settings;
    }

    public Context getContext() {
        return this.context;
    }

    public static Logger getLogger() {
        return log;
    }

    public static boolean setScanning(BleScanner4 instance, boolean scanning) {
        instance.scanning = scanning;
        return scanning;
    }

    public static Context contextOf(BleScanner4 instance) {
        return instance.context;
    }
}
