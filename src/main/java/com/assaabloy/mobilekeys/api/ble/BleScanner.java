package com.assaabloy.mobilekeys.api.ble;

import java.util.List;

/**
 * The scanner the opening triggers work with.
 */
public interface BleScanner {
    /**
     * @return the readers currently in range.
     */
    List<Reader> listReaders();

    /**
     * Opens the reader over BLE.
     */
    void open(Reader reader, OpeningType openingType);

    /**
     * Opens the reader over the network.
     *
     * @param openLocally true to open the reader over BLE if the network opening fails.
     */
    void openNetwork(Reader reader, OpeningType openingType, boolean openLocally);

    ScanConfiguration getScanConfiguration();

    ReaderConnectionListener getReaderConnectionListener();
}
