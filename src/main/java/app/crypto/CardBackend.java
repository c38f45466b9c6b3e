/*
 * Declares card backend access to applet manager, status, mode, level, and lifecycle calls.
 */
package app.crypto;

public interface CardBackend {

    public AppletManager getAppletManager();

    public ArrayTracker getStatus();

    public void reset();

    public void close();

    public void open();

    public byte getMode();

    public void flush();

    public void setMode(byte mode);

    public byte getLevel();
}
