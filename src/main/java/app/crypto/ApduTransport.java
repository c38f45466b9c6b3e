/*
 * Combines KeyMaterial and DataCipher, and adds writing a byte range and reading a short at an
 * offset.
 */
package app.crypto;

public interface ApduTransport extends KeyMaterial, DataCipher {
    void writeBytes(byte[] buffer, short offset, short length)
            throws StatusWordException;
    short readShort(byte[] buffer, short offset) throws StatusWordException;
}
