package com.assaabloy.mobilekeys.api.ble;

/**
 * The range a reader is in.
 */
public enum ReaderState {
    OUT_OF_RANGE,
    WITHIN_MOTION_RANGE,
    WITHIN_SEAMLESS_RANGE,
    WITHIN_PROXIMITY_RANGE
}
