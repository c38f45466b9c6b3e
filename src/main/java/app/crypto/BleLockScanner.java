package app.crypto;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(18)
public class BleLockScanner extends BleMonitor implements ScreenOnOffReceiver.ScreenOnOffListener {
    private static final Logger logger = LoggerFactory.getLogger(BleLockScanner.class);
    private final BluetoothAdapter.LeScanCallback scanCallback;
    private final ScreenOnOffReceiver screenReceiver;


    public BleLockScanner(Context context, TaskExecutor scheduler, ScanEvents callback, BleScanSettings bleScanner) {
        super(context, scheduler, callback, bleScanner);
        this.scanCallback = new BluetoothAdapter.LeScanCallback() {
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                BleLockScanner.this.onDeviceFound(device, rssi, scanRecord);
            }
        };
        this.screenReceiver = new ScreenOnOffReceiver(this, context);
    }

    public void startMonitoring() {
        super.startMonitoring();
        this.screenReceiver.unRegister();
        this.screenReceiver.register();
    }

    public void onScreenOn() {
        this.scheduleScan(0L);
    }

    public void onScreenOff() {
        this.formatAndSendRequest();
    }

    public void releaseResources() {
        this.screenReceiver.unRegister();
    }

    public void pauseListening() {
        this.screenReceiver.unRegister();
    }

    public boolean isReadyToScan() {
        return this.isBleEnabled() && ScreenState.isScreenActive(this.context) && !this.isScanActive();
    }

    private void onDeviceFound(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
        UUID parsedUuid = AdvertisementParser.parseServiceUuid(scanRecord);
        final long now = SystemClock.elapsedRealtime();
        Map lockUuids = this.scanner.lockServiceCodeUuids();
        Iterator iterator = lockUuids.values().iterator();

        while(iterator.hasNext()) {
            UuidPair pair = (UuidPair)iterator.next();
            if (pair.getServiceUuid().equals(parsedUuid)) {
                this.scheduler.offerTask(new Runnable() {
                    public void run() {
                        try {
                            Packet packet = Packet.obtain(device.getAddress(), rssi, scanRecord, now);
                            BleLockScanner.this.dispatchResult(packet);
                            packet.recycle();
                        } catch (SecurityException e) {
                            BleLockScanner.logger.warn(StringDecoder.decodeTriple("", '\f', '\u00e2', '\0'), e.getMessage());
                        }

                    }
                });
            }
        }

    }

    public void stopScanning() {
        doScan();
    }

    // The screen went off: stop the running scan until it is on again
    private void formatAndSendRequest() {
        submitTasks();
    }

    public boolean doScan() {
        try {
            BluetoothAdapter adapter = this.getBluetoothAdapter();
            if (adapter != null) {
                adapter.stopLeScan(this.scanCallback);
            } else {
                logger.debug(StringDecoder.decodeTriple("", '\u00a8', ' ', '\u0001'));
            }
        } catch (Exception e) {
            logger.warn(StringDecoder.decodeTriple("", 'i', '\u00a0', '\u0003'), e);
        }

        return true;
    }

    public void onReady() {
    }

    public void onScanResult2() {
    }

    public void onFailure() {
    }

    public void onScanTimeout() {
    }

    public boolean canScan() throws SecurityException {
        try {
            BluetoothAdapter adapter = this.getBluetoothAdapter();
            return adapter.startLeScan(this.scanCallback);
        } catch (SecurityException e) {
            logger.warn(StringDecoder.decodeSimple("", '*', '\u0004'), e.getMessage());
        } catch (Exception e) {
            logger.warn(StringDecoder.decodeSimple("", '!', '\u0004'), e.getMessage());
        }

        return false;
    }


}
