package app.crypto;

import android.bluetooth.BluetoothGatt;

/**
 * Receives the GATT callbacks of a reader connection on the connection's task thread.
 */
public interface GattCallbackDelegate extends GattStateListener {
    void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onWriteCompleted(BluetoothGatt gatt);

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    void onValueChanged(BluetoothGatt gatt, byte[] value);

    void onRemoteRssi(BluetoothGatt gatt, int rssi, int status);
}
