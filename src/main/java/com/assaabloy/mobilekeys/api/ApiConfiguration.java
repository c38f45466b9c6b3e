/*
 * Holds the immutable settings the Mobile Keys API is initialized with: application id and
 * description, target environment, and NFC, network and event parameter objects. Callers outside
 * the package get instances only through the nested Builder, because the constructor is
 * package-private. The builder starts the three parameter objects at their own builders' defaults
 * and collects caller values through chained setters. Its build() refuses to produce a
 * configuration without an application id and a description. The environment has no default and
 * may therefore stay null.
 */
package com.assaabloy.mobilekeys.api;

import app.crypto.ControlFlowKt;

import com.assaabloy.mobilekeys.api.hce.NfcConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkConfiguration;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.tsm.Environment;

/**
 * Class providing configuration input for the Mobile Keys API.
 */
public class ApiConfiguration {
    /**
     * Required: build() rejects a value that ControlFlowKt.isNullOrEmpty flags, so readers such as
     * the event manager setup in MobileKeysApi can use it directly.
     */
    private final String applicationId;
    private final String applicationDescription;
    /**
     * Null when setEnvironment was never called on the builder, so consumers must handle the
     * absent case.
     */
    private final Environment environment;
    private final NfcParameters nfcParameters;
    private final NetworkParameters networkParameters;
    private final EventParameters eventParameters;

    /**
     * Package-private so that callers outside this package go through Builder and its validation.
     */
    ApiConfiguration(String applicationId, String applicationDescription, Environment environment, NfcParameters nfcParameters,
                     NetworkParameters networkParameters, EventParameters eventParameters) {
        this.applicationId = applicationId;
        this.applicationDescription = applicationDescription;
        this.environment = environment;
        this.nfcParameters = nfcParameters;
        this.networkParameters = networkParameters;
        this.eventParameters = eventParameters;
    }

    /**
     * Get the application id.
     *
     * @return application id to configure.
     */
    public String applicationId() {
        return applicationId;
    }

    /**
     * @return application description.
     */
    public String applicationDescription() {
        return applicationDescription;
    }

    /**
     * Get the environment.
     *
     * @return environment to configure.
     */
    public Environment environment() {
        return environment;
    }

    /**
     * Get NFC configuration parameters
     *
     * @return an object wrapping the NFC parameters.
     */
    public NfcParameters nfcParameters() {
        return nfcParameters;
    }

    /**
     * Get network configuration parameters
     *
     * @return an object wrapping the network parameters.
     */
    public NetworkParameters networkParameters() {
        return networkParameters;
    }

    /**
     * Get event configuration parameters
     *
     * @return an object wrapping the event parameters.
     */
    public EventParameters eventParameters() {
        return eventParameters;
    }

    /**
     * Builder which creates an instance of {@code ApiConfiguration}.
     */
    public static class Builder {
        private String applicationId;
        private String applicationDescription;
        private Environment environment;
        /**
         * Each parameter group defaults to what its builder produces with no settings, so a caller
         * overrides only the groups it cares about; passing null to a setter replaces the default
         * with null.
         */
        private NfcParameters nfcParameters = new NfcConfiguration.Builder().build();
        private NetworkParameters networkParameters = new NetworkConfiguration.Builder().build();
        private EventParameters eventParameters = new EventConfiguration.Builder().build();

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            this.applicationDescription = applicationDescription;
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder setNfcParameters(NfcParameters nfcParameters) {
            this.nfcParameters = nfcParameters;
            return this;
        }

        public Builder setNetworkParameters(NetworkParameters networkParameters) {
            this.networkParameters = networkParameters;
            return this;
        }

        public Builder setEventParameters(EventParameters eventParameters) {
            this.eventParameters = eventParameters;
            return this;
        }


        /**
         * Validation runs id first, then description, so when both are missing the exception names
         * the id; the builder is not reset and can build again.
         */
        public ApiConfiguration build() {
            if (ControlFlowKt.isNullOrEmpty(applicationId)) {
                throw new IllegalArgumentException("Application id must be specified");
            }

            if (ControlFlowKt.isNullOrEmpty(applicationDescription)) {
                throw new IllegalArgumentException("Application description must be specified");
            }
            // The environment and the parameter objects pass through unchecked, so an explicitly
            // set null reaches the configuration.
            return new ApiConfiguration(applicationId, applicationDescription, environment, nfcParameters, networkParameters, eventParameters);
        }
    }

}
