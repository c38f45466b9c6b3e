package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;

/**
 * Gives access to the configuration used for reader connections over BLE, HCE and network.
 */
public interface ReaderConnectionController {
    /**
     * @return the BLE scan configuration.
     */
    ScanConfiguration getScanConfiguration();

    /**
     * @return the NFC parameters used by HCE.
     */
    NfcParameters getNfcParameters();

    /**
     * Turns HCE on or off.
     */
    void enableHce();

    void disableHce();

    /**
     * Turns opening of network readers from NFC tags on or off.
     */
    void enableNetworkReaders();

    void disableNetworkReaders();
}
