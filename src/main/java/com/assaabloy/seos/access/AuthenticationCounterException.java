package com.assaabloy.seos.access;

/**
 * Thrown when an offline script result carries an authentication counter other than the expected one.
 */
public class AuthenticationCounterException extends SessionException {

    private final short expectedCounter;

    public AuthenticationCounterException(short expectedCounter) {
        super(Phase.AUTHENTICATION, "Invalid authentication counter, expected: " + expectedCounter);
        this.expectedCounter = expectedCounter;
    }

    public short getExpectedCounter() {
        return expectedCounter;
    }
}
