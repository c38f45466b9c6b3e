/*
 * Declares the operations a secure-channel implementation provides on top of ApduMarker. These
 * cover session reset and setup, MAC and cryptogram computation, and encryption and decryption.
 * They also cover reads and writes of bytes, shorts, blocks and arrays at offsets, plus queries
 * for the status code, various lengths and a counter. Offsets, lengths and results are Java short
 * values throughout. The interface holds no state and fixes no call order itself.
 */
package app.crypto;

/**
 * Secure channel interface.
 */
public interface SecureChannel5 extends ApduMarker
{
    void reset();

    void initSession(short i, short i1, short b, short b1, short b2, short b3);

    short computeMac(short offset, short length, short b, short b1);

    short computeCryptogram(short offset, short length, short b, short b1, short b2);

    /**
     * encryptData takes the buffer as its first argument, while decryptData takes it third, so
     * callers must match the order for each method.
     */
    short encryptData(byte[] buffer, short offset, short length, short b, short b1);

    short decryptData(short offset, short length, byte[] buffer, short b, short b1);

    byte readByte(short offset, short length);

    short readShort(short offset, short length);

    short readCounter(short offset, short length, short b);

    short writeByte(short offset, short length, byte data);

    short getStatusCode();

    short getResponseLength();

    /**
     * setOffsets takes the offset before the buffer offset.
     */
    void setOffsets(short offset, short bufOffset);

    void setLength(short length);

    byte decryptByte(byte[] buffer, short keyOffset, short keyLength, short mode, short b1);

    byte signByte(short offset, short length, short b, short b1);

    byte extractByte(short offset, short length, short i2, short b, short b1);

    short processBlock(short offset, short length, byte[] buffer, short bufLength, short mode);

    void writeShort(short offset, short length, short data);

    /**
     * writeBlock takes the buffer offset first and the offset second, the reverse of setOffsets.
     */
    void writeBlock(short bufOffset, short offset, short length, byte[] buffer, short bufLength);

    void writeArray(byte[] data, short dataLength);

    byte getArrayByte(byte[] data, short i);

    short getKeyLength(short offset, short length);

    short getBlockLength(short offset, short length);

    short getPadLength(short offset, short length);

    short getMacLength(short offset, short length);

    short getDataLength(short offset, short length, short madLength, short macOffset);

    short processArray(byte[] data, short offset, short length, short mode);

    short getCounterValue();

    short getSecureLength();
}
