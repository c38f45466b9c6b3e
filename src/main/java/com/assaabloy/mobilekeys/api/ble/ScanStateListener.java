package com.assaabloy.mobilekeys.api.ble;

/**
 * Listens to BLE scanning being turned on or off.
 */
public interface ScanStateListener {
    void onScanningStarted();

    void onScanningStopped();
}
