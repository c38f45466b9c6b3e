/*
 * Holds the BLE connection settings returned through ConnectionPolicy. Each field starts from a
 * default constant or a Bluetooth platform constant, and a setter can replace it. Timeouts are in
 * milliseconds, as the setter parameter names show. setConnectionPriority is the only setter that
 * checks its value. The autoConnect, transport flag and physical flag setters are package-private,
 * so only code in this package can change them.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import app.crypto.ConnectionPolicy;

public class ReaderConnectionParams implements ConnectionPolicy {

    /**
     * The session's timeout which marks the timeout of a session.
     */
    public static final int DEFAULT_SESSION_IDLE_TIMEOUT = 2000;
    /**
     * Default timeouts in milliseconds for connecting, disconnecting, one APDU fragment and one
     * whole APDU.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
    public static final int DEFAULT_DISCONNECTION_TIMEOUT = 1000;
    public static final int DEFAULT_APDU_FRAGMENT_TIMER_TIMEOUT = 100;
    public static final int DEFAULT_APDU_TIMER_TIMEOUT = 500;
    /**
     * Zero-length by default.
     */
    public static final byte[] DEFAULT_EOT_PAYLOAD = new byte[]{};

    private int sessionIdleTimeout = DEFAULT_SESSION_IDLE_TIMEOUT;
    private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    private int disconnectionTimeout = DEFAULT_DISCONNECTION_TIMEOUT;
    private int apduTimeout = DEFAULT_APDU_TIMER_TIMEOUT;
    private int apduFragmentTimeout = DEFAULT_APDU_FRAGMENT_TIMER_TIMEOUT;
    /**
     * Starts at the platform's high connection priority.
     */
    private int connectionPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
    private byte[] eotPayload = DEFAULT_EOT_PAYLOAD;
    private boolean negotiateMtu = false;
    /**
     * By default the connection uses the LE 1M PHY mask and LE transport, and autoConnect is off.
     */
    private int physicalFlags = BluetoothDevice.PHY_LE_1M_MASK;
    private int transportFlags = BluetoothDevice.TRANSPORT_LE;
    private boolean autoConnect = false;

    public ReaderConnectionParams() {
    }

    public int getIdleTimeout() {
        return sessionIdleTimeout;
    }

    /**
     * Stored without checks, so zero or negative values are kept as given.
     */
    public void setIdleTimeout(int sessionTimeoutMillis) {
        this.sessionIdleTimeout = sessionTimeoutMillis;
    }

    @Override
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeoutMillis) {
        this.connectionTimeout = connectionTimeoutMillis;
    }

    @Override
    public int getDisconnectionTimeout() {
        return disconnectionTimeout;
    }

    public void setDisconnectionTimeout(int disconnectionTimeoutMillis) {
        this.disconnectionTimeout = disconnectionTimeoutMillis;
    }

    @Override
    public int getApduTimeout() {
        return this.apduTimeout;
    }

    public void setApduTimeout(int apduTimeoutMillis) {
        this.apduTimeout = apduTimeoutMillis;
    }

    @Override
    public int getApduFragmentTimeout() {
        return this.apduFragmentTimeout;
    }

    public void setApduFragmentTimeout(int apduFragmentTimeoutMillis) {
        this.apduFragmentTimeout = apduFragmentTimeoutMillis;
    }

    @Override
    public boolean shouldNegotiateMtu() {
        return this.negotiateMtu;
    }

    public void setNegotiateMtu(boolean negotiateMtu) {
        this.negotiateMtu = negotiateMtu;
    }

    @Override
    public int getConnectionPriority() {
        return connectionPriority;
    }

    public void setConnectionPriority(int connectionPriority) {
        // Accepts -1 through 2 inclusive. For example, 3 throws IllegalArgumentException and the
        // previous priority stays in place.
        if ((connectionPriority < -1) || (connectionPriority > 2)) {
            throw new IllegalArgumentException("connectionPriority is not within valid range");
        }
        this.connectionPriority = connectionPriority;
    }

    @Override
    public byte[] getEotPayload() {
        // Returns the stored array itself rather than a copy.
        return eotPayload;
    }

    @Override
    public boolean autoConnect() {
        return autoConnect;
    }

    /**
     * Package-private, like the transport and physical flag setters below.
     */
    void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    @Override
    public int transportFlags() {
        return transportFlags;
    }

    void setTransportFlags(int transportFlags) {
        this.transportFlags = transportFlags;
    }

    @Override
    public int physicalFlags() {
        return physicalFlags;
    }

    void setPhysicalFlags(int physicalFlags) {
        this.physicalFlags = physicalFlags;
    }

    /**
     * Stores the given array reference unchecked, and getEotPayload returns exactly that
     * reference.
     */
    public void setEotPayload(byte[] eotPayload) {
        this.eotPayload = eotPayload;
    }

}
