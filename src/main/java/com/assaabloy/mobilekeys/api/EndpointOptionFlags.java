package com.assaabloy.mobilekeys.api;

/**
 * The option flags of the endpoint, as the binary digits the endpoint parameters report.
 */
public class EndpointOptionFlags {

    private final String flags;

    public EndpointOptionFlags(String flags) {
        this.flags = flags;
    }

    @Override
    public String toString() {
        return String.valueOf(flags);
    }
}
