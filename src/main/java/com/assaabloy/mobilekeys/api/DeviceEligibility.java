package com.assaabloy.mobilekeys.api;

/**
 * What the device offers the Mobile Keys API: doors open over BLE or over NFC (host card emulation), so a device
 * with at least one of the two is eligible.
 */
public class DeviceEligibility {

    private final boolean bleSupported;
    private final boolean hceSupported;

    public DeviceEligibility(boolean bleSupported, boolean hceSupported) {
        this.bleSupported = bleSupported;
        this.hceSupported = hceSupported;
    }

    public boolean isBleSupported() {
        return bleSupported;
    }

    public boolean isHceSupported() {
        return hceSupported;
    }

    public boolean isEligible() {
        return bleSupported || hceSupported;
    }
}
