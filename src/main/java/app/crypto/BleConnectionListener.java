/*
 * Receives connection lifecycle events, each forwarded by a matching BleScanner4 notify method.
 */
package app.crypto;

public interface BleConnectionListener {
    void onAuthenticated();

    void onConnected();

    void onConnecting();

    void onDisconnected();

    void onDisconnecting();

    void onReady();
}
