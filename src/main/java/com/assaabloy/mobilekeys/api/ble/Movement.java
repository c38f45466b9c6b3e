package com.assaabloy.mobilekeys.api.ble;

/**
 * Direction of the phone relative to a reader, from the RSSI trend.
 */
public enum Movement {
    TOWARDS,
    AWAY,
    STATIC
}
