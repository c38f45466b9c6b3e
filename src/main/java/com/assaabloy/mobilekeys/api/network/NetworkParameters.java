package com.assaabloy.mobilekeys.api.network;

/**
 * Timeouts used when talking to a network reader.
 */
public interface NetworkParameters {
    int DEFAULT_CONNECTION_TIMEOUT = 2000;
    int DEFAULT_PACKET_TIMEOUT = 2000;

    /**
     * @return the time in milliseconds allowed for connecting to the reader.
     */
    default int connectionTimeout() {
        return DEFAULT_CONNECTION_TIMEOUT;
    }

    /**
     * @return the time in milliseconds allowed to wait for each packet from the reader.
     */
    default int packetTimeout() {
        return DEFAULT_PACKET_TIMEOUT;
    }
}
