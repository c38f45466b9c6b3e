package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * A command sent by the endpoint server during endpoint setup.
 */
public abstract class SetupCommand {
    private String commandId;
    private SetupCommandType commandType;

    public String getCommandId() {
        return commandId;
    }

    public SetupCommandType getCommandType() {
        return commandType;
    }
}
