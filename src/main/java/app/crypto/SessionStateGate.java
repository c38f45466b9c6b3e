/*
 * Exposes a byte state, a readiness check, a response check and a release step.
 */
package app.crypto;

public interface SessionStateGate {
    byte getState();

    boolean validateResponse(byte[] cardEndpointId, short status, byte lastError) throws ArrayIndexOutOfBoundsException, NullPointerException;

    boolean isReady();

    void release();
}
