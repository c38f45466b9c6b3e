package app.crypto;

import android.bluetooth.BluetoothGattServerCallback;

/**
 * Base of the callbacks of the GATT server the phone opens for a reader (enhanced tap).
 */
public abstract class BaseGattServerCallback extends BluetoothGattServerCallback {
}
