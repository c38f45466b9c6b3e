/*
 * Notifications for scan start, stop, reader discovery, timeout and failure.
 */
package app.crypto;

public interface ScanEvents {
    void onScanStarted();

    void onScanStopped();

    void onReaderDiscovered(Packet packet);

    void onScanTimeout();

    void onFailure();
}
