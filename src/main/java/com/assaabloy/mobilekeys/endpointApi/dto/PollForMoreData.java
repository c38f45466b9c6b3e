package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * Asks the endpoint to wait, then acknowledge to get the next setup command.
 */
public class PollForMoreData extends SetupCommand {
    private long pollIntervalMillis;

    public long getPollIntervalMillis() {
        return pollIntervalMillis;
    }
}
