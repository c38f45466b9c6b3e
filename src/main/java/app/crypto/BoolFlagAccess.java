/*
 * Contract for checking a boolean flag and for setting one.
 */
package app.crypto;

public interface BoolFlagAccess {

    boolean checkFlag(boolean flag);
    void setFlag(boolean flag);
}
