/*
 * Callback that receives a GATT connection together with the event that changed it.
 */
package app.crypto;

import android.bluetooth.BluetoothGatt;

public interface GattStateListener {
    void onConnectionChanged(BluetoothGatt gatt, GattEvent type);
}
