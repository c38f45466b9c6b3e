/*
 * Declares a contract that supplies session data, checks a multi-part byte response, and resets
 * state.
 */
package app.crypto;

public interface CryptoListener {
    public DataBlocks getSession();
    public boolean verify(byte[][] response);
    public void reset();
}
