package com.assaabloy.seos.access;

/**
 * Exception thrown when session establishment or resumption failed.
 */
public class SessionException extends Exception {

    /**
     * The phase in which the exception occurred.
     */
    public enum Phase {
        /**
         * Failed to select the Seos application.
         */
        SELECT_SEOS,
        /**
         * Failed to select a Dedicated File.
         */
        SELECT_DF,
        /**
         * Failed to authenticate in the Dedicated File.
         */
        AUTHENTICATION
    }

    private final Phase phase;

    public SessionException(Phase phase, String reason) {
        super(reason);
        this.phase = phase;
    }

    public SessionException(Phase phase, String reason, Exception cause) {
        super(reason, cause);
        this.phase = phase;
    }

    public Phase getPhase() {
        return phase;
    }
}
