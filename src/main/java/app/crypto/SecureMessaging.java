/*
 * Adds a chunk write and a chunk read, both declared to throw StatusWordException, to PublicKey
 * and ApduIoHandler.
 */
package app.crypto;

public interface SecureMessaging extends PublicKey, ApduIoHandler {
    void writeChunk2(byte[] sourceData, short length1, short commandType1) throws StatusWordException;

    short readChunk2(byte[] outputBuffer, short commandType) throws StatusWordException;
}
