/*
 * Opens a GATT connection for the scanner base class by passing the policy's auto-connect choice,
 * transport flags and PHY flags to the five-argument connectGatt overload, which needs API 26; the
 * TargetApi annotation marks that need.
 */
package app.crypto

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

@TargetApi(Build.VERSION_CODES.O)
class BleGattConnector(
    context: Context,
    taskExecutor: TaskExecutor,
    uuidPairs: Map<Int, UuidPair>,
    sessionListener: BleSessionListener,
    private val policy: ConnectionPolicy,
    callback: OpeningListener.Result
) : Api23Scanner(context, taskExecutor, uuidPairs, sessionListener, policy, callback) {
    public override fun connectGatt(
        device: BluetoothDevice,
        callbackBase: GattCallbackBase
    ): BluetoothGatt? {
        // The cast throws ClassCastException unless callbackBase is also a BluetoothGattCallback.
        return device.connectGatt(
            context,
            policy.autoConnect(),
            callbackBase as BluetoothGattCallback,
            policy.transportFlags(),
            policy.physicalFlags()
        )
    }
}
