package com.assaabloy.mobilekeys.api;

/**
 * Thrown when data that should be text is not valid UTF-8.
 */
public class InvalidUtf8EncodingException extends RuntimeException {

    public InvalidUtf8EncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
