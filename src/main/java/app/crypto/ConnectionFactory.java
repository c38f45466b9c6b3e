package app.crypto;

import android.content.Context;
import android.os.Build;

/**
 * Creates the BLE scan monitor that suits the platform's API level.
 */
public class ConnectionFactory {
    public BleMonitor createMonitor(Context context, TaskExecutor scheduler, ScanEvents events, BleScanSettings configuration) {
        BleMonitor monitor;
        if (Build.VERSION.SDK_INT >= 24) {
            monitor = new Api24Scanner(context, scheduler, events, configuration);
        } else if (Build.VERSION.SDK_INT >= 21) {
            monitor = new BleScanner3(context, scheduler, events, configuration);
        } else {
            monitor = new BleLockScanner(context, scheduler, events, configuration);
        }

        return monitor;
    }
}
