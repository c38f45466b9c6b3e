/*
 * Runtime exception that carries a fatal flag; the one-argument constructor marks it fatal.
 */
package app.crypto;

public class GattEvent extends RuntimeException {
    private final boolean fatal;

    public GattEvent(String msg) { this(msg, true); }

    public GattEvent(String msg, boolean isFatal) {
        super(msg);
        this.fatal = isFatal;
    }

    public boolean isFatal() { return fatal; }
}
