package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;

/**
 * The SDK's own failure reasons, each with the public error code it is reported as.
 */
public enum InternalErrorCode {
    API_SESSION_CLOSED(MobileKeysApiErrorCode.API_SESSION_CLOSED),
    DATA_STORAGE_DECRYPTION_FAILED(MobileKeysApiErrorCode.VAULT_CORRUPT),
    DATA_STORAGE_ENCRYPTION_FAILED(MobileKeysApiErrorCode.VAULT_CORRUPT),
    ENDPOINT_ERROR(MobileKeysApiErrorCode.INTERNAL_ERROR),
    ENDPOINT_NOT_SETUP(MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP),
    INTERNAL_ERROR(MobileKeysApiErrorCode.INTERNAL_ERROR),
    SDK_BUSY(MobileKeysApiErrorCode.SDK_BUSY),
    SECURE_ELEMENT_ERROR(MobileKeysApiErrorCode.SECURE_ELEMENT_ERROR),
    SERVER_COMMUNICATION_FAILED(MobileKeysApiErrorCode.SERVER_UNREACHABLE),
    UNKNOWN_ERROR(MobileKeysApiErrorCode.UNKNOWN_ERROR),
    UNKNOWN_INVITATION_CODE(MobileKeysApiErrorCode.INVALID_INVITATION_CODE);

    private final MobileKeysApiErrorCode errorCode;

    InternalErrorCode(MobileKeysApiErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public MobileKeysApiErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Maps an unexpected HTTP status from the server: 400 and 404 mean the invitation code is not known,
     * 5xx that the server could not be used.
     */
    public static InternalErrorCode fromStatusCode(int statusCode) {
        if (statusCode == 400 || statusCode == 404) {
            return UNKNOWN_INVITATION_CODE;
        }
        if (statusCode >= 500) {
            return SERVER_COMMUNICATION_FAILED;
        }
        return ENDPOINT_ERROR;
    }
}
