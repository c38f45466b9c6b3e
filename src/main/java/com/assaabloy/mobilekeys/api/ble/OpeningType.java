package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.common.annotation.Experimental;

import java.util.Arrays;
import java.util.List;

/**
 * All different kinds of opening types.
 */
public enum OpeningType {
    /**
     * Open the lock using the RSSI.
     */
    PROXIMITY((byte) 0x01),
    /**
     * Open the lock using motion of the phone.
     */
    MOTION((byte) 0x02),
    /**
     * Open the lock using Specific application behaviours, Seamless Access triggering open gesture.
     */
    SEAMLESS((byte) 0x04),
    /**
     * Open lock using application unlock button/screen
     */
    APPLICATION_SPECIFIC((byte) 0x08),
    /**
     * Open the lock using enhanced RSSI (i.e. with disc access)
     */
    @Experimental
    PROXIMITY_ENHANCED((byte) 0x40);

    /*package*/ OpeningType(final byte supportedBitMask) {
        this.supportedBitMask = supportedBitMask;
    }

    public byte supportedBitMask() {
        return supportedBitMask;
    }

    public static List<OpeningType> allTypesAsList() {
        return Arrays.asList(OpeningType.values());
    }

    private final byte supportedBitMask;
}
