package com.assaabloy.mobilekeys.api.ble;

/**
 * The Bluetooth roles the phone can take when talking to readers.
 */
public enum BluetoothMode {
    /**
     * The phone scans for readers and connects to them.
     */
    CENTRAL(true, false),
    /**
     * The phone advertises and the reader connects to it.
     */
    PERIPHERAL(false, true),
    /**
     * Both central and peripheral.
     */
    DUAL(true, true);

    public final boolean central;
    public final boolean peripheral;

    BluetoothMode(boolean central, boolean peripheral) {
        this.central = central;
        this.peripheral = peripheral;
    }
}
