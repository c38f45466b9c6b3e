/*
 * Notifications for scanner readiness, a scan result, timeout and failure.
 */
package app.crypto;

public interface ScanListener {

    void onReady();

    void onScanResult2();

    void onScanTimeout();

    void onFailure();
}
