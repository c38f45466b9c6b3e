/*
 * NFC settings; implementations that don't override timeout get 500 milliseconds.
 */
package com.assaabloy.mobilekeys.api.hce;

public interface NfcParameters {
    int DEFAULT_TIMEOUT = 500;

    boolean attemptNfcWithScreenOff();

    default int timeout() {
        return DEFAULT_TIMEOUT;
    }
}
