/*
 * Extends PublicKey with reads and writes of two short-valued fields at a buffer offset, each of
 * which may fail with StatusWordException.
 */
package app.crypto;

public interface ApduExtendedProcessor extends PublicKey {
    short readTag(byte[] buffer, short offset) throws StatusWordException;
    short  readOffset(byte[] buffer, short offset) throws StatusWordException;

    void writeTag(byte[] buffer, short offset, short value)
            throws StatusWordException;

    void writeOffset(byte[] buffer, short offset, short value)
            throws StatusWordException;
}
