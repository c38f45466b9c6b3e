/*
 * Operations on one BLE session: state queries, device matching, session start, raw data exchange,
 * MTU requests and disconnect.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.ble.Device;

public interface BleSessionCallbacks {
    boolean isConnected();

    boolean matchesDevice(Device device);

    boolean isAuthenticated();

    void disconnect();

    boolean isReady();

    byte[] readData();

    void startSession();

    void writeData(byte[] data);

    void requestMtu(int mtu);
}
