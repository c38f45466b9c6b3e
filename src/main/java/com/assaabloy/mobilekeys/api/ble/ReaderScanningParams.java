package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.assaabloy.mobilekeys.api.ble.filter.AmnesiacArmaSignalFilter;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

/**
 * Parameters used when scanning for readers.
 */
public class ReaderScanningParams {

    public static final long DEFAULT_SCAN_TIMEOUT = 5000;
    public static final long DEFAULT_SCAN_CLEANUP_INTERVAL = 1000;

    private ScanFilter.Builder scanFilterBuilder;
    private ScanSettings scanSettings;
    private long scanTimeout = DEFAULT_SCAN_TIMEOUT;
    private long scanCleanupInterval = DEFAULT_SCAN_CLEANUP_INTERVAL;
    private SignalFilterCreator signalFilterCreator = new SignalFilterCreator() {
        @Override
        public SignalFilter createFilter(String readerId) {
            return new AmnesiacArmaSignalFilter(0.6d, 2000L);
        }
    };

    public ReaderScanningParams() {
    }

    /**
     * @return a builder for extra scan filter criteria, or null to filter on service UUIDs only.
     */
    public ScanFilter.Builder getScanFilterBuilder() {
        return scanFilterBuilder;
    }

    public void setScanFilterBuilder(ScanFilter.Builder scanFilterBuilder) {
        this.scanFilterBuilder = scanFilterBuilder;
    }

    /**
     * @return the Android scan settings, or null to use the ones derived from the scan mode.
     */
    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    public void setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
    }

    public long getScanTimeout() {
        return scanTimeout;
    }

    public void setScanTimeout(long scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    public long getScanCleanupInterval() {
        return scanCleanupInterval;
    }

    public void setScanCleanupInterval(long scanCleanupInterval) {
        this.scanCleanupInterval = scanCleanupInterval;
    }

    public SignalFilterCreator getSignalFilterCreator() {
        return signalFilterCreator;
    }

    public void setSignalFilterCreator(SignalFilterCreator signalFilterCreator) {
        this.signalFilterCreator = signalFilterCreator;
    }
}
