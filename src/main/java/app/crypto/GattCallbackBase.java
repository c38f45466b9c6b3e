package app.crypto;

import android.bluetooth.BluetoothGattCallback;

/**
 * The GATT callback handed to {@code BluetoothDevice.connectGatt} when the phone connects to a reader.
 */
public abstract class GattCallbackBase extends BluetoothGattCallback {
}
