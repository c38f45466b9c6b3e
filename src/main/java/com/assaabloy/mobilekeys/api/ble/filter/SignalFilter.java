package com.assaabloy.mobilekeys.api.ble.filter;

/**
 * Smooths a stream of RSSI samples.
 */
public interface SignalFilter {
    /**
     * Adds a raw sample and returns the filtered value.
     */
    double filter(int value);
}
