package com.assaabloy.mobilekeys.api.ble;

/**
 * Listens to readers appearing, changing and disappearing during scanning.
 */
public interface ReaderVisibilityListener {
    void onReaderAppeared(Reader reader);

    void onReaderUpdated(Reader reader);

    void onReaderDisappeared(Reader reader);
}
