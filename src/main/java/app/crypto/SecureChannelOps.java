/*
 * Declares the frame, block and field-reading operations a channel implementation adds to
 * KeyMaterial, each declared to throw StatusWordException.
 */
package app.crypto;

public interface SecureChannelOps extends KeyMaterial {
    /**
     * The five void methods, writeFrame through storeBlock, each take a byte buffer and two
     * shorts.
     */
    void writeFrame(byte[] sourceData, short length1, short commandType1) throws StatusWordException;

    void sendFrame(byte[] outputFrame, short frameLength, short responseOffset) throws StatusWordException;

    void encodeBlock(byte[] plainData, short dataStart, short dataEnd) throws StatusWordException;

    void decodeBlock(byte[] workArea, short encryptedLength, short securityMode) throws StatusWordException;

    void storeBlock(byte[] outputBuffer, short decryptedLength, short sourceOffset) throws StatusWordException;

    /**
     * The five read methods each take a byte buffer and one short and return a short.
     */
    short readLength(byte[] encryptedData, short dataLength) throws StatusWordException;

    short readStatus(byte[] keyData, short keyLength) throws StatusWordException;

    short readOffset2(byte[] payload, short payloadLength) throws StatusWordException;

    short readCount(byte[] sourceData, short additionalDataLength) throws StatusWordException;

    short readFlags(byte[] normalDataBuffer, short normalDataOffset) throws StatusWordException;
}
