package com.assaabloy.seos.access.util;

/**
 * Thrown when an authentication counter in a cryptogram is not the expected one.
 */
public class InvalidCounterException extends SeosException {

    private final short counter;

    public InvalidCounterException(short counter) {
        super("Invalid counter: " + counter);
        this.counter = counter;
    }

    public short expectedCounter() {
        return counter;
    }
}
