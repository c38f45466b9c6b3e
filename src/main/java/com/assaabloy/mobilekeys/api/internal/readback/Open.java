package com.assaabloy.mobilekeys.api.internal.readback;

/**
 * Opens a readback of one key with the readback server.
 */
public class Open {
    private final String keyId;
    private final String deviceId;

    public Open(String keyId, String deviceId) {
        this.keyId = keyId;
        this.deviceId = deviceId;
    }
}
