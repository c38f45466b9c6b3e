package app.crypto

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

@TargetApi(Build.VERSION_CODES.M)
open class Api23Scanner(context: Context, dispatcher: TaskExecutor, scanFilters: Map<Int, UuidPair>, sessionStore: BleSessionListener, connectionPolicy: ConnectionPolicy, listener: OpeningListener.Result) : Api21Scanner(context, dispatcher, scanFilters, sessionStore, connectionPolicy, listener) {
    override fun connectGatt(device: BluetoothDevice, callback: GattCallbackBase): BluetoothGatt? = device.connectGatt(context, settings.autoConnect(), callback as BluetoothGattCallback, settings.transportFlags())
}
