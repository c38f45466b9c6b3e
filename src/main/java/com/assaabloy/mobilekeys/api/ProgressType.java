package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;

/**
 * What an endpoint update is doing, as reported to a {@link MobileKeysProgressCallback}.
 */
public enum ProgressType {
    POLLING,
    ISSUING_KEY,
    REVOKING_KEY,
    UPDATING_KEY,
    UNINSTALLING;

    /**
     * @return the progress of a command the server sent
     */
    public static ProgressType fromCommandType(SeosCommandType commandType) {
        switch (commandType) {
            case POLL:
                return POLLING;
            case ISSUE:
                return ISSUING_KEY;
            case REVOKE:
                return REVOKING_KEY;
            case UPDATE:
                return UPDATING_KEY;
            case UNINSTALL:
                return UNINSTALLING;
            default:
                throw new IllegalArgumentException("Unknown command type: " + commandType);
        }
    }
}
