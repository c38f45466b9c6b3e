package app.crypto;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(24)
public class Api24Scanner extends BleScanner3 implements AdvertiserCallback<Object> {
    private static final Logger log = LoggerFactory.getLogger(Api24Scanner.class);
    private final DelayedCallback<Object> timeoutTimer;
    private static final int scanTimeoutMs = 60000;

    public Api24Scanner(Context context, TaskExecutor scheduler, ScanEvents callbacks, BleScanSettings listener) {
        super(context, scheduler, callbacks, listener);
        timeoutTimer = new DelayedCallback<>(scheduler, this, scanTimeoutMs);
    }

    @Override
    public void stopScanning() {
        timeoutTimer.cancel();
        super.stopScanning();
    }

    @Override
    public boolean doScan() throws SecurityException {
        timeoutTimer.cancel();
        return super.doScan();
    }

    @Override
    public boolean canScan() {
        timeoutTimer.scheduleDefault();
        return super.canScan();
    }

    @Override
    public void deliver(Object event) {
        log.debug(StringDecoder.decodeTriple("", '\u0014', '5', '\u0001'));
        if (!getEnabled() && isScanActive()) {
            log.debug(StringDecoder.decodeTriple("", '5', '¢', '\u0001'));
            restart();
            resultListener.onScanTimeout();
        }

    }

    @Override
    public ScanSettings.Builder createSettingsBuilder(int scanMode) {
        return super.createSettingsBuilder(scanMode).setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
    }
}
