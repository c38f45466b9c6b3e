package app.crypto;

/**
 * One frame of a message carried over the GATT characteristic: a header byte (the chunk type in the top three bits,
 * the chunking bits in the low five) followed by the frame's data.
 */
public class GattFrame {

    public enum ChunkType {
        SINGLE,
        FIRST,
        MIDDLE,
        LAST,
        COMMAND;

        public static ChunkType fromByte(byte header) {
            int code = (header >> 5) & 0x07;
            ChunkType[] types = values();
            if (code >= types.length) {
                throw new IllegalArgumentException(String.valueOf(code));
            }
            return types[code];
        }
    }

    private final ChunkType type;
    private final int chunkingBits;
    private final byte[] data;

    public GattFrame(ChunkType type, int chunkingBits, byte[] data) {
        this.type = type;
        this.chunkingBits = chunkingBits;
        this.data = data;
    }

    public ChunkType getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * @return true if this is a command frame, which ends the transaction
     */
    public boolean isLast() {
        return type == ChunkType.COMMAND;
    }

    /**
     * @return true if this frame ends its message
     */
    public boolean isFinal() {
        return type == ChunkType.SINGLE || type == ChunkType.LAST;
    }

    /**
     * @return the frame as written to the characteristic: header byte and data
     */
    public byte[] getPayload() {
        byte[] frame = new byte[data.length + 1];
        frame[0] = (byte) ((type.ordinal() << 5) | (chunkingBits & 0x1F));
        System.arraycopy(data, 0, frame, 1, data.length);
        return frame;
    }
}
