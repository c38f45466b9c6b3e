package com.assaabloy.seos.access.crypto;

/**
 * Thrown when a signature does not verify.
 */
public class InvalidSignatureException extends Exception {

    public InvalidSignatureException(String message) {
        super(message);
    }
}
