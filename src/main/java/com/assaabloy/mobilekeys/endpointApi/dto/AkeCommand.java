package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

/**
 * Authenticated key exchange step: hex APDUs to run on the Seos applet.
 */
public class AkeCommand extends SetupCommand {
    private List<String> commands;
    private boolean keepSession;

    public List<String> getCommands() {
        return commands;
    }

    public boolean isKeepSession() {
        return keepSession;
    }
}
