package com.assaabloy.mobilekeys.api.ble;

/**
 * States of a BLE session with a reader.
 */
public enum SessionState {
    CONNECTED,
    SUBSCRIBED,
    TRANSMIT,
    RECEIVE,
    UNSUBSCRIBED,
    DISCONNECTED,
    TIMEOUT,
    CLOSED
}
