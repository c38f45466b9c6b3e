package com.assaabloy.mobilekeys.api.ble;

/**
 * How aggressively to scan for readers.
 */
public enum ScanMode {
    /**
     * Scan with low latency.
     */
    OPTIMIZE_PERFORMANCE,
    /**
     * Scan with low power.
     */
    OPTIMIZE_POWER_CONSUMPTION
}
