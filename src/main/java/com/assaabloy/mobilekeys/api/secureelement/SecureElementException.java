package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * A command to the secure element failed.
 */
public class SecureElementException extends RuntimeException {

    private final StatusWord statusWord;

    public SecureElementException(String message) {
        this(message, (StatusWord) null);
    }

    public SecureElementException(String message, StatusWord statusWord) {
        super(message);
        this.statusWord = statusWord;
    }

    public SecureElementException(String message, Throwable cause) {
        super(message, cause);
        this.statusWord = null;
    }

    public StatusWord getStatusWord() {
        return statusWord;
    }
}
