package app.crypto;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits payloads into chunks and parses received chunks.
 */
public class ApduChunker {
    private static final Logger log = LoggerFactory.getLogger(ApduChunker.class);

    public static final int MIN_CHUNK_SIZE = 23;
    public static final int MAX_CHUNK_SIZE = 517;
    public static final int HEADER_SIZE = 3;
    public static final int DEFAULT_PAYLOAD_TYPE = 1;

    private int chunkSize; //Effective size of an APDU chunk frame.
    private int payloadLimit;

    public ApduChunker() {
        setChunkSize(MIN_CHUNK_SIZE);
    }

    public void setChunkSize(int size) {
        if (size < MIN_CHUNK_SIZE || size > MAX_CHUNK_SIZE) {
            throw new IllegalArgumentException(TextCipher.decryptShort("", '\u00b0', '\u0003') + size);
        }
        chunkSize = size - HEADER_SIZE;   //Size without the header
        payloadLimit = chunkSize - 1;     //One byte of each chunk holds its type
        log.debug(TextCipher.decrypt("", '\u00fd', '?', '\u0001'), payloadLimit);
    }

    /**
     * Split a binary payload into GattFrame chunks.
     */
    public List<GattFrame> splitPayload(byte[] payload) {
        List<GattFrame> chunks = new ArrayList<>();
        List<byte[]> payloads = splitBytes(payload, payloadLimit);
        int count = payloads.size();
        if (count == 1) {
            chunks.add(new GattFrame(GattFrame.ChunkType.SINGLE, 0, payload));
        } else {
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    chunks.add(new GattFrame(
                            GattFrame.ChunkType.FIRST, count - 1, payloads.get(i)));
                } else if (i == count - 1) {
                    chunks.add(new GattFrame(
                            GattFrame.ChunkType.LAST, 0, payloads.get(i)));
                } else {
                    chunks.add(new GattFrame(
                            GattFrame.ChunkType.MIDDLE, count - 1 - i, payloads.get(i)));
                }
            }
        }
        return chunks;
    }

    /**
     * Wrap the APDU command to handle the maximum allowed payload. If it exceeds the payload
     * limit, then throw an IllegalArgumentException.
     *
     * @param command the command to wrap.
     * @return a chunked representation of the command.
     */
    public List<GattFrame> splitCommand(ApduResponse command) {
        //The command byte is prepended, so the data must fit in the payload limit.
        if (command.getData() != null && command.getData().length > payloadLimit) {
            throw new IllegalArgumentException(TextCipher.decrypt("", 'Y', 'w', '\u0003') + payloadLimit
                    + TextCipher.decryptShort("", '\u0088', '\0') + command.getData().length);
        }
        return Collections.singletonList(new GattFrame(GattFrame.ChunkType.COMMAND, 1,
                prependByte(command.getData(), command.getStatus())));
    }

    public GattFrame parseChunk(byte[] chunk) {
        if (chunk.length > chunkSize) {
            throw new IllegalArgumentException(TextCipher.decryptShort("", '\u00c5', '\u0003') + chunkSize
                    + TextCipher.decrypt("", 'z', '\u000f', '\u0001') + chunk.length);
        }
        //Construct a response from the chunk; its first byte holds the type and the low five bits.
        GattFrame.ChunkType chunkType = GattFrame.ChunkType.fromByte(chunk[0]);
        byte chunkingBits = (byte) (chunk[0] & 0x1F);
        byte[] payload = chunk.length > 1 ? Arrays.copyOfRange(chunk, 1, chunk.length) : new byte[0];
        return new GattFrame(chunkType, chunkingBits, payload);
    }

    /**
     * Split data given in the payload into chunks of the given content size.
     */
    private List<byte[]> splitBytes(byte[] payload, int contentSize) {
        List<byte[]> data = new ArrayList<>();
        ByteArrayInputStream bts = new ByteArrayInputStream(payload);

        int len; // Length of transferred data
        while (bts.available() > 0) {
            //Create a chunk with the size of the data remaining or the max payload limit.
            byte[] contents = new byte[Math.min(contentSize, bts.available())];

            len = bts.read(contents, 0, contents.length);
            if (len != contents.length)
                throw new IllegalStateException(TextCipher.decryptShort("", '\u00e0', '\u0003'));

            data.add(contents);
        }
        return data;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    private static byte[] prependByte(byte[] payload, byte prefix) {
        byte[] res;
        if (payload == null) {
            res = new byte[]{prefix};
        } else {
            int length = payload.length;
            res = new byte[length + 1];
            System.arraycopy(payload, 0, res, 1, length);
            res[0] = prefix;
        }
        return res;
    }

}
