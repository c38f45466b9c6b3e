package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * Status of a handled command, as acknowledged to the endpoint server.
 */
public enum CommandStatus {
    OK,
    FAILED
}
