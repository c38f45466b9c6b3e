package app.crypto;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.util.SparseArray;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

/**
 * The scan settings the BLE scanners read.
 */
public interface BleScanSettings {
    Map<Integer, UuidPair> lockServiceCodeUuids();

    RssiSensitivity rssiSensitivity();

    ScanMode scanMode();

    ScanFilter.Builder scanFilterBuilder();

    ScanSettings scanSettings();

    long scanTimeout();

    long scanCleanupInterval();

    SparseArray<byte[]> defaultAdvertisementVendorData();
}
