package com.assaabloy.mobilekeys.api;

/**
 * Error codes reported to the application through {@link MobileKeysException}.
 */
public enum MobileKeysApiErrorCode {
    INTERNAL_ERROR,
    SDK_BUSY,
    VAULT_CORRUPT,
    ENDPOINT_NOT_SETUP,
    INVALID_INVITATION_CODE,
    SERVER_UNREACHABLE,
    SECURE_ELEMENT_ERROR,
    API_SESSION_CLOSED,
    UNKNOWN_ERROR
}
