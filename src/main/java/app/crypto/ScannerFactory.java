/*
 * Picks a BaseGattCallback implementation from the running Android API level and passes every
 * argument through unchanged. Thresholds are checked from the highest down: 26 and above, then 23,
 * then 21, else the legacy class; for example, API 24 fails the first test and gets Api23Scanner.
 */
package app.crypto;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

public class ScannerFactory {
    public BaseGattCallback createScanner(Context context, TaskExecutor scheduler, Map<Integer, UuidPair> uuids, BleSessionListener callbacks, ConnectionPolicy policy, OpeningListener.Result listener) {
        BaseGattCallback scanner;
        if (Build.VERSION.SDK_INT >= 26) {
            scanner = new BleGattConnector(context, scheduler, uuids, callbacks, policy, listener);
        } else if (Build.VERSION.SDK_INT >= 23) {
            scanner = new Api23Scanner(context, scheduler, uuids, callbacks, policy, listener);
        } else if (Build.VERSION.SDK_INT >= 21) {
            scanner = new Api21Scanner(context, scheduler, uuids, callbacks, policy, listener);
        } else {
            scanner = new LegacyScanner(context, scheduler, uuids, callbacks, policy, listener);
        }

        return scanner;
    }
}
