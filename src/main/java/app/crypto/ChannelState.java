/*
 * Declares reset plus three queries: a short state, a byte of flags, and readiness.
 */
package app.crypto;

public interface ChannelState {
    public void reset();

    public short getState();

    public byte getFlags();

    public boolean isReady();
}
