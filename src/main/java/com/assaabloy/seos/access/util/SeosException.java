package com.assaabloy.seos.access.util;

/**
 * Unchecked exception for SEOS protocol and data errors.
 */
public class SeosException extends RuntimeException {

    public SeosException(String message) {
        super(message);
    }

    public SeosException(String message, Throwable cause) {
        super(message, cause);
    }

    public SeosException(Throwable cause) {
        super(cause);
    }
}
