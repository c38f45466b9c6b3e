package app.crypto;

import java.nio.ByteBuffer;

/**
 * Reads the structures of a BLE advertisement one after the other: a length byte, then a type byte
 * and length - 1 bytes of data. A zero length (the padding at the end of a record) ends it.
 */
public class TlvReader {
    private final ByteBuffer buffer;

    public TlvReader(byte[] data) {
        this.buffer = ByteBuffer.wrap(data);
    }

    /**
     * @return the next structure, or null at the end of the record
     */
    public TagData readObject() {
        if (!buffer.hasRemaining()) {
            return null;
        }
        int length = buffer.get() & 0xFF;
        if (length == 0) {
            return null;
        }
        byte tag = buffer.get();
        byte[] payload = new byte[length - 1];
        buffer.get(payload);
        return new TagData(tag, payload);
    }
}
