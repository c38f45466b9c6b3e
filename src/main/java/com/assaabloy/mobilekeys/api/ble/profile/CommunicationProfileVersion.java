package com.assaabloy.mobilekeys.api.ble.profile;

/**
 * The communication profile a reader advertises.
 */
public enum CommunicationProfileVersion {
    /**
     * Profile version 0.
     */
    V0,
    /**
     * Profile version 1.
     */
    V1,
    /**
     * A profile version not supported by this SDK.
     */
    V1NA
}
