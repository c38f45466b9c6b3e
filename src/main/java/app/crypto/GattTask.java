/*
 * Runnable that runs one GATT operation against the BluetoothGatt fixed at construction and hands
 * any GattEvent it throws to the error handler.
 */
package app.crypto;

import android.bluetooth.BluetoothGatt;

public abstract class GattTask implements Runnable {
    private final GattStateListener errorHandler;
    private final BluetoothGatt gatt;

    public abstract void executeWithGatt(BluetoothGatt gatt) throws GattEvent;

    public GattTask(BluetoothGatt gatt, GattStateListener errorHandler) {
        this.errorHandler = errorHandler;
        this.gatt = gatt;
    }

    public void run() {
        try {
            executeWithGatt(gatt);
        } catch (GattEvent ex) {
            errorHandler.onConnectionChanged(gatt, ex);
        }
    }
}
