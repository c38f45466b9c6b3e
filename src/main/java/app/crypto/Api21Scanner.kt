package app.crypto

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class Api21Scanner(
    context: Context,
    taskExecutor: TaskExecutor,
    uuidPairs: Map<Int, UuidPair>,
    sessionListener: BleSessionListener,
    connectionPolicy: ConnectionPolicy,
    openingResult: OpeningListener.Result
) : BaseGattCallback(context, taskExecutor, uuidPairs, sessionListener, connectionPolicy, openingResult) {
    override fun connectGatt(device: BluetoothDevice, callback: GattCallbackBase): BluetoothGatt? =
        device.connectGatt(context, settings.autoConnect(), callback as BluetoothGattCallback)
}
