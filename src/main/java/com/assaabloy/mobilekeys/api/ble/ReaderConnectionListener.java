package com.assaabloy.mobilekeys.api.ble;

/**
 * Listens to connections with readers.
 */
public interface ReaderConnectionListener {
    /**
     * A connection to a reader was opened.
     */
    void onReaderConnectionOpened(Reader reader, OpeningType openingType);

    /**
     * A connection to a reader was closed after the opening finished.
     */
    void onReaderConnectionClosed(Reader reader, OpeningResult openingResult);

    /**
     * A connection to a reader failed.
     */
    void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus);
}
