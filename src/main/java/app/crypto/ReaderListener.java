/*
 * Callbacks for a reader being found, updated or lost.
 */
package app.crypto;

public interface ReaderListener {
    void onReaderFound(BleDevice reader);

    void onReaderUpdated(BleDevice reader);

    void onReaderLost(BleDevice reader);
}
