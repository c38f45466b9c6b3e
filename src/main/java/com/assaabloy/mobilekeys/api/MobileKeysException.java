package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * Thrown by, or passed to the callbacks of, the {@link MobileKeys} operations.
 */
public class MobileKeysException extends Exception {

    private final MobileKeysApiErrorCode errorCode;
    private final String errorStatus;

    public MobileKeysException(MobileKeysApiErrorCode errorCode) {
        this(errorCode, null);
    }

    public MobileKeysException(MobileKeysApiErrorCode errorCode, Throwable cause) {
        super(String.valueOf(errorCode), cause);
        this.errorCode = errorCode;
        this.errorStatus = null;
    }

    public MobileKeysException(InternalErrorCode internalErrorCode, Throwable cause, String errorStatus) {
        super(String.valueOf(internalErrorCode), cause);
        this.errorCode = internalErrorCode.getErrorCode();
        this.errorStatus = errorStatus;
    }

    public MobileKeysException(String message, MobileKeysApiErrorCode errorCode, Throwable cause, StatusWord statusWord) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorStatus = String.valueOf(statusWord);
    }

    /**
     * @return the reason for the failure
     */
    public MobileKeysApiErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * @return additional detail on the failure, or null
     */
    public String getErrorStatus() {
        return errorStatus;
    }
}
