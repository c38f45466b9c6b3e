package app.crypto;

import java.io.ByteArrayOutputStream;

/**
 * Collects the frames of a message received from the reader until its last frame.
 */
public class Timer {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private boolean complete;

    public void add(GattFrame packet) {
        if (complete || packet.getType() == GattFrame.ChunkType.FIRST
                || packet.getType() == GattFrame.ChunkType.SINGLE) {
            reset();
        }
        buffer.write(packet.getData(), 0, packet.getData().length);
        complete = packet.isFinal();
    }

    public boolean isComplete() {
        return complete;
    }

    public byte[] toBytes() {
        return buffer.toByteArray();
    }

    public void reset() {
        buffer.reset();
        complete = false;
    }
}
