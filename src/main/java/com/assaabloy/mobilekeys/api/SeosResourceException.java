package com.assaabloy.mobilekeys.api;

/**
 * Thrown when a {@link SeosResource} can't be opened, read, written or closed.
 */
public class SeosResourceException extends Exception {
    public SeosResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
