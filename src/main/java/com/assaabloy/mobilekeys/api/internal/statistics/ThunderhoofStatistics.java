package com.assaabloy.mobilekeys.api.internal.statistics;

import app.crypto.StringDecoder;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.google.gson.Gson;

import java.util.Map;

public class ThunderhoofStatistics {
    private final Map<String, String> performance;
    private final String rssiCompensation;

    public ThunderhoofStatistics(Map<String, String> performance, String rssiCompensation) {
        this.performance = performance;
        this.rssiCompensation = rssiCompensation;
    }

    public static ThunderhoofStatistics fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ThunderhoofStatistics.class);
    }

    public boolean supportsOpeningType(OpeningType openingType) {
        String value = performance.get(openingTypeToServerType(openingType));

        return isSupportedValue(value);
    }

    public boolean supportsNfc() {
        String value = performance.get(StringDecoder.decodeSimple("", 'o', '\u0005'));

        return isSupportedValue(value);
    }

    private boolean isSupportedValue(String value) {
        return value == null || !value.equals(StringDecoder.decodeTriple("", '\u0092', '\u008e', '\u0003'));
    }

    private String openingTypeToServerType(OpeningType openingType) {
        switch (openingType) {
            case PROXIMITY:
                return StringDecoder.decodeSimple("", '\u0093', '\u0002');

            case MOTION:
                return StringDecoder.decodeTriple("", ';', '@', '\u0003');

            case SEAMLESS:
                return StringDecoder.decodeSimple("", '\u00b8', '\u0001');

            case APPLICATION_SPECIFIC:
                return StringDecoder.decodeTriple("", '\u00d2', 'r', '\0');

            case PROXIMITY_ENHANCED:
                return StringDecoder.decodeTriple("", 'L', '\u00e0', '\u0002');

            default:
                throw new IllegalArgumentException(StringDecoder.decodeSimple("", ':', '\u0005') + openingType);
        }
    }

    public RssiSensitivity rssiCompensation() {
        try {
            return RssiSensitivity.valueOf(rssiCompensation);
        } catch (Exception e) {
            return RssiSensitivity.NORMAL;
        }
    }
}
