/*
 * Receives session-level state changes plus per-device RSSI readings, state changes and session
 * ends; onRssiReceived also returns a boolean to its caller.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.ble.SessionState;

public interface BleSessionListener {
    boolean onRssiReceived(BleDevice bleDevice, int rssi);

    void onSessionStateChanged(SessionState sessionState);

    void onDeviceStateChanged(BleDevice bleDevice, SessionState sessionState);

    void onDeviceSessionEnded(BleDevice bleDevice, SessionState sessionState);
}
