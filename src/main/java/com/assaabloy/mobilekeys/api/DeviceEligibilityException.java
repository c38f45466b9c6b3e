package com.assaabloy.mobilekeys.api;

/**
 * Thrown when the device can not run the Mobile Keys API.
 */
public class DeviceEligibilityException extends Exception {

    private final DeviceEligibility eligibility;

    public DeviceEligibilityException(String message, DeviceEligibility eligibility) {
        super(message);
        this.eligibility = eligibility;
    }

    /**
     * @return what the device offers
     */
    public DeviceEligibility getEligibility() {
        return eligibility;
    }
}
