/*
 * Gathers setup options for a secure element endpoint: an optional setup key and application
 * properties. The nested Builder collects both and passes them to the private constructor in
 * build(). That constructor swaps a null property array for an empty one, so
 * applicationProperties() never returns null.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.tsm.SetupAkeKey;
import com.assaabloy.mobilekeys.common.annotation.Experimental;

/**
 * Configuration for endpoint setup.
 */
public final class EndpointSetupConfiguration {

    private final ApplicationProperty[] applicationProperties;
    private final SetupAkeKey setupAkeKey;


    private EndpointSetupConfiguration(ApplicationProperty[] applicationProperties, SetupAkeKey setupAkeKey) {
        // For example, build() with setApplicationProperties never called passes null and stores a
        // zero-length array; the setup key gets no such default and stays null unless set.
        this.applicationProperties = applicationProperties == null ? new ApplicationProperty[0] : applicationProperties;
        this.setupAkeKey = setupAkeKey;
    }

    @Experimental
    public SetupAkeKey setupAkeKey() {
        return setupAkeKey;
    }

    public ApplicationProperty[] applicationProperties() {
        return applicationProperties;
    }

    /**
     * Builder which creates an instance of {@code EndpointSetupConfiguration}
     */
    public static class Builder {
        private SetupAkeKey setupAkeKey;
        private ApplicationProperty[] applicationProperties;

        /**
         * Configure the key to use during setup of the secure element.
         *
         * @param setupAkeKey the setup key.
         */
        @Experimental
        public Builder setSetupAkeKey(SetupAkeKey setupAkeKey) {
            this.setupAkeKey = setupAkeKey;
            return this;
        }

        /**
         * Configure application properties for the secure element
         *
         * @param applicationProperties the application properties
         */
        public Builder setApplicationProperties(ApplicationProperty... applicationProperties) {
            // Through varargs, a call with no arguments stores an empty array, while an explicit
            // null stores null, which the constructor later turns into an empty array.
            this.applicationProperties = applicationProperties;
            return this;
        }

        /**
         * Build configuration which can be used for secure element setup.
         */
        public EndpointSetupConfiguration build() {
            return new EndpointSetupConfiguration(applicationProperties, setupAkeKey);
        }

    }
}
