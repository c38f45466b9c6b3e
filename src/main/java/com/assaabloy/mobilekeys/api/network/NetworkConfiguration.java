package com.assaabloy.mobilekeys.api.network;

/**
 * Configure network reader settings.
 * @see NetworkParameters
 */
public class NetworkConfiguration implements NetworkParameters {
    private final int connectionTimeout;
    private final int packetTimeout;

    NetworkConfiguration(int connectionTimeout, int packetTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.packetTimeout = packetTimeout;
    }

    @Override
    public int connectionTimeout() {
        return connectionTimeout;
    }

    @Override
    public int packetTimeout() {
        return packetTimeout;
    }

    /**
     * Use a builder to simplify the construction of a NetworkConfiguration object.
     */
    public static class Builder {
        private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
        private int packetTimeout = DEFAULT_PACKET_TIMEOUT;

        /**
         * Sets the connection timeout, in milliseconds.
         */
        public Builder setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        /**
         * Sets the packet timeout, in milliseconds.
         */
        public Builder setPacketTimeout(int packetTimeout) {
            this.packetTimeout = packetTimeout;
            return this;
        }

        public NetworkConfiguration build() {
            return new NetworkConfiguration(connectionTimeout, packetTimeout);
        }
    }
}
