package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

/**
 * Creates the signal filter used for the RSSI of each reader.
 */
public interface SignalFilterCreator {
    /**
     * @param readerId the address of the reader.
     * @return a new filter for that reader.
     */
    SignalFilter createFilter(String readerId);
}
