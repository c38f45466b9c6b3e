/*
 * Receives an APDU response body with its status word and flags.
 */
package app.crypto;

public interface ResponseListener {
    void onApduResponse(byte[] response, Short status, Byte flags);
}
