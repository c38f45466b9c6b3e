package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * The kinds of command the endpoint server sends for an installed endpoint.
 */
public enum SeosCommandType {
    POLL,
    ISSUE,
    REVOKE,
    UPDATE,
    UNINSTALL
}
