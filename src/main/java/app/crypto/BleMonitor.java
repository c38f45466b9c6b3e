package app.crypto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BleMonitor implements BluetoothStateChangeReceiver.BluetoothStateChangedListener, ScanListener {
    private static final Logger LOG = LoggerFactory.getLogger(BleMonitor.class);
    public static final long SCAN_DELAY_MS = 1000L;
    public final BleScanSettings scanner;
    public final Runnable checkTask;
    public final Runnable scanTask;
    public final TaskExecutor scheduler;
    public final Context context;
    private final BluetoothStateChangeReceiver stateReceiver;
    protected final ScanEvents resultListener;
    private boolean scanActive = false;

    public BleScanSettings getScanConfiguration() {
        return scanner;
    }

    public BleMonitor(Context ctx, TaskExecutor loopExec, ScanEvents listener, BleScanSettings bleScan) {
        this.context = ctx;
        this.scheduler = loopExec;
        this.scanner = bleScan;
        this.resultListener = listener;
        this.scanTask = new CheckTask();
        this.checkTask = new ScanTask();
        this.stateReceiver = new BluetoothStateChangeReceiver(this, ctx);
    }

    public void startMonitoring() {
        this.stateReceiver.register();
    }

    public void restart() {
        submitTasks();
        scheduleScan(0L);
    }

    public void scheduleImmediate() {
        scheduleScan(0L);
    }

    public void scheduleDelayed() {
        scheduleScan(1000L);
    }

    public void submitTasks() {
        this.scheduler.removeTask(this.scanTask);
        this.scheduler.enqueueTaskFirst(this.checkTask);
    }

    public boolean isScanActive() {
        return this.scanActive;
    }

    public abstract boolean doScan();

    public abstract boolean canScan();

    public abstract boolean isReadyToScan();

    public abstract void stopScanning();

    public abstract void releaseResources();

    @Override
    public abstract void onScanResult2();

    @Override
    public abstract void onReady();

    public void dispatchResult(Packet r) {
        this.resultListener.onReaderDiscovered(r);
    }

    public final void stopMonitoring() {
        releaseResources();
        this.stateReceiver.unRegister();
        doScan();
    }

    public final void stopScanAndCleanup() {
        stopScanning();
        this.stateReceiver.unRegister();
        doScan();
    }

    public final void scheduleScan(long delay) {
        this.scheduler.putTaskWithTimeout(this.scanTask, delay);
    }

    public boolean isBleEnabled() {
        return BleSupportHelper.isBleEnabled(this.context);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        Object service = this.context.getSystemService(StringDecoder.decode("", '1', '\u0012', '\0'));
        BluetoothManager mgr = (BluetoothManager) service;
        return mgr.getAdapter();
    }

    @Override
    public void onBluetoothEnabled() {
        LOG.debug(StringDecoder.decode("", '\u0099', '\u00db', '\0'));
        scheduleScan(1000L);
    }

    @Override
    public void onBluetoothDisabled() {
        LOG.info(StringDecoder.decode("", '5', '\'', '\u0003'));
        submitTasks();
    }

    private final class CheckTask implements Runnable {
        private CheckTask() {
        }

        @Override
        public void run() {
            if (isReadyToScan()) {
                BleMonitor.LOG.debug(StringDecoder.unscramble("", '#', '\u0004'));
                BleMonitor.this.scanActive = canScan();
            }
            if (BleMonitor.this.scanActive) {
                resultListener.onScanStarted();
            } else if (!BleSupportHelper.hasBlePermission(BleMonitor.this.context)) {
                BleMonitor.LOG.warn(StringDecoder.unscramble("", '\u00fe', '\u0002'));
                scheduleScan(10000L);
            } else {
                BleMonitor.LOG.trace(StringDecoder.decode("", '4', '\u00e8', '\u0003'));
                scheduleScan(1000L);
            }
        }
    }

    private final class ScanTask implements Runnable {
        private ScanTask() {
        }

        @Override
        public void run() {
            try {
                doScan();
            } catch (Exception e) {
                BleMonitor.LOG.error(StringDecoder.unscramble("", '6', '\u0003'), e);
            }
            BleMonitor.this.scanActive = false;
            BleMonitor.this.resultListener.onScanStopped();
        }
    }
}
