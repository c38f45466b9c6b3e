package com.assaabloy.mobilekeys.api.ble;

/**
 * Compensation added to the filtered RSSI before range detection.
 */
public enum RssiSensitivity {
    LOW(-5),
    NORMAL(0),
    HIGH(5);

    private final int value;

    RssiSensitivity(int value) {
        this.value = value;
    }

    /**
     * @return the value in dBm added to the measured RSSI.
     */
    public int value() {
        return value;
    }
}
