/*
 * Keeps a numbered set of byte buffers (slot 0 of 512 bytes, later slots of 32767 bytes) and
 * offers copy, compare, read, write and ByteOps length helpers that address them by slot index and
 * offset. Slots can be appended, removed with later slots shifted down, or swapped. Those
 * reassignments, like the resumable in-slot move that initSession sets up and reset carries out,
 * are wrapped in CardBuffers.processAll and CardBuffers.flushState. Block transforms of slot data
 * run through two ApduCodec engines, which writeArray configures from the ChannelState engine.
 * Where an engine is null, processBlock falls back to a plain copy and the other transforms do
 * nothing. openChannel accepts the first identifier offered and afterwards only an exact match.
 */
package app.crypto;

public class AeadBuffer extends CardSession implements SecureChannel5 {

    public static final short MARKER = (short) 0x1078;
    public static final boolean ENABLED = true;
    public static final boolean DISABLED = false;
    public static final boolean ACTIVE = true;
    public static final boolean READY = true;

    public static final short ZERO = (short) 0;
    public static final byte ZERO_BYTE = (byte) 0;
    public static final short FOUR = (short) 4;
    /**
     * SIXTEEN is the block size used by the transforms. NEG_SIXTEEN masks off the low four bits to
     * round down to whole blocks, e.g. 37 & 0xFFF0 = 32.
     */
    public static final short SIXTEEN = (short) 0x0010;
    public static final short NEG_SIXTEEN = (short) 0xFFF0;
    public static final short MAX_LENGTH = (short) 32767;
    public static final short BLOCK_SIZE = (short) 512;

    /**
     * Slot 0 holds 512 bytes and every other allocated slot holds MAX_LENGTH bytes. Slots above
     * topIndex + 1 stay null.
     */
    private Object[] buffers;
    /**
     * Index of the last slot in use. Slot topIndex + 1 is always allocated already as a spare,
     * which setOffsets hands out and setLength keeps.
     */
    private short topIndex;
    private boolean initialized;
    /**
     * These fields, from bufferIndex through finalBlockSeen, are written by initSession and
     * consumed by reset. reset advances writeOffset and pendingEnd in the fields themselves, so a
     * repeated call continues from the saved progress.
     */
    private short bufferIndex;
    private short bufferOffset;
    private short readOffset;
    private short writeOffset;
    private short pendingEnd;
    private short pendingStart;
    private short remaining;
    private boolean finalBlockSeen;
    /**
     * Byte 0 holds the stored identifier length and bytes 1 to 16 the identifier, so a zero first
     * byte means nothing is stored yet.
     */
    private byte[] tagBuffer;
    /**
     * macEngine is used by writeShort and writeBlock, macEngineCopy by processBlock. Both take
     * their setup from ctrEngine in writeArray.
     */
    private final ApduCodec macEngine;
    private final ApduCodec macEngineCopy;
    private final ChannelState ctrEngine;

    @Override
    public short getCounterValue() {
        return MARKER;
    }

    /**
     * count must be at least 1, because slots 0 and 1 are always filled here.
     */
    public AeadBuffer(short count) {
        this.tagBuffer = new byte[17];
        if (count >= 0) {
            this.macEngine = ApduCodec.createFor((byte) 13, true);
            this.macEngineCopy = ApduCodec.createFor((byte) 13, true);
            this.ctrEngine = ParameterTable.createAlgorithm((byte) 15, (short) 128, false);
        } else {
            this.macEngine = null;
            this.macEngineCopy = null;
            this.ctrEngine = null;
        }
        // count + 1 slots in total, so count is the highest usable slot index.
        this.buffers = new Object[(short) (count + 1)];
        this.buffers[0] = new byte[512];
        this.buffers[1] = new byte[32767];
    }

    /**
     * frame[offset] is a data length L. The L bytes after it go to sendData, and the slot count is
     * read at offset + L + 4; for L = 5 it sits at offset + 9.
     */
    public static void restore(byte[] frame, short offset, byte length) {
        AeadBuffer helper = new AeadBuffer(ByteArrayUtils.readShort(frame, (short) (offset + frame[offset] + 4)));
        helper.sendData(frame, (short) (offset + 1), frame[offset]);
    }

    @Override
    public ApduMarker openChannel(FixedByteArray input, byte length) {
        // An empty tag buffer stores the caller's identifier; otherwise the caller must match it.
        if (tagBuffer[0] == 0) {
            tagBuffer[0] = input.copyTo(tagBuffer, (short) 1);
            return this;
        }
        if (input.matchesExactly(tagBuffer, (short) 1, tagBuffer[0])) {
            return this;
        }
        return null;
    }

    @Override
    public void process(ApduBuffer cipher) {
    }

    @Override
    public short getSecureLength() {
        // Reports the number of slots, allocated or not.
        return (short) buffers.length;
    }

    @Override
    public short computeMac(short source, short sourceOffset, short destOffset, short length) {
        // Both ends are in the same slot. The result is whatever ByteArrayUtils.copyRange returns.
        return ByteArrayUtils.copyRange((byte[]) buffers[source], sourceOffset, (byte[]) buffers[source], destOffset, length);
    }

    public void copyInto(short source, short sourceOffset, short destOffset, short length) {
        ByteArrayUtils.copyBytes((byte[]) buffers[source], sourceOffset, (byte[]) buffers[source], destOffset, length);
    }

    @Override
    public short encryptData(byte[] target, short targetOffset, short source, short sourceOffset, short length) {
        // Copies from the caller's array into the slot, the opposite direction to decryptData.
        // decryptSlice does the same thing.
        return ByteArrayUtils.copyRange(target, targetOffset, (byte[]) buffers[source], sourceOffset, length);
    }

    public short decryptSlice(byte[] target, short targetOffset, short source, short sourceOffset, short length) {
        return ByteArrayUtils.copyRange(target, targetOffset, (byte[]) buffers[source], sourceOffset, length);
    }

    @Override
    public short decryptData(short source, short sourceOffset, byte[] target, short targetOffset, short length) {
        return ByteArrayUtils.copyRange((byte[]) buffers[source], sourceOffset, target, targetOffset, length);
    }

    public short readInto(short source, short sourceOffset, byte[] target) {
        // Copies from sourceOffset to the end of the slot into target starting at 0, so target
        // needs room for the slot length minus sourceOffset.
        return ByteArrayUtils.copyRange((byte[]) buffers[source], sourceOffset, target, (short) 0, (short) (((byte[]) buffers[source]).length - sourceOffset));
    }

    @Override
    public short computeCryptogram(short inputIndex, short inputOffset, short outputIndex, short outputOffset, short length) {
        return ByteArrayUtils.copyRange((byte[]) buffers[inputIndex], inputOffset, (byte[]) buffers[outputIndex], outputOffset, length);
    }

    @Override
    public byte decryptByte(byte[] target, short targetOffset, short source, short sourceOffset, short length) {
        return ByteArrayUtils.compareBytes(target, targetOffset, (byte[]) buffers[source], sourceOffset, length);
    }

    @Override
    public byte signByte(short source, short sourceOffset, short length, short target) {
        // Compares two ranges of one slot, at sourceOffset and at the value passed as length, over
        // the count passed as target.
        return ByteArrayUtils.compareBytes((byte[]) buffers[source], sourceOffset, (byte[]) buffers[source], length, target);
    }

    @Override
    public byte extractByte(short source, short sourceOffset, short length, short target, short targetOffset) {
        // Compares slot source at sourceOffset with slot length at offset target, over
        // targetOffset bytes.
        return ByteArrayUtils.compareBytes((byte[]) buffers[source], sourceOffset, (byte[]) buffers[length], target, targetOffset);
    }

    @Override
    public byte readByte(short source, short offset) {
        return ((byte[]) buffers[source])[offset];
    }

    @Override
    public short readShort(short source, short offset) {
        return ByteArrayUtils.readShort((byte[]) buffers[source], offset);
    }

    @Override
    public short writeByte(short source, short offset, byte value) {
        ((byte[]) buffers[source])[offset] = value;
        return (short) (offset + 1);
    }

    @Override
    public short readCounter(short source, short offset, short value) {
        return ByteArrayUtils.writeShort((byte[]) buffers[source], offset, value);
    }

    @Override
    public short getStatusCode() {
        return topIndex;
    }

    @Override
    public short getResponseLength() {
        // Index of the spare slot. setOffsets treats a request for this index as an append.
        return (short) (topIndex + 1);
    }

    @Override
    public void setOffsets(short pending, short capacity) {
        // Naming the slot after the last one appends a new buffer; otherwise the two buffers swap places.
        if (capacity == getResponseLength()) {
            // The new spare would need slot topIndex + 2, which is past the end of the array.
            if (topIndex == (short) (buffers.length - 2)) {
                ApduStatusException.throwStatus(CipherConstants.SW_FILE_FULL);
            }
            CardBuffers.processAll();
            topIndex += 1;
            // The old spare becomes slot topIndex, and a fresh spare is allocated above it.
            buffers[(short) (topIndex + 1)] = new byte[MAX_LENGTH];
            CardBuffers.flushState();
        } else {
            // Slots pending and capacity exchange their arrays, e.g. pending 1 and capacity 3
            // leaves slot 1 with the old slot-3 array.
            byte[] spare = (byte[]) buffers[capacity];
            CardBuffers.processAll();
            buffers[capacity] = buffers[pending];
            buffers[pending] = spare;
            CardBuffers.flushState();
        }
    }

    @Override
    public void setLength(short source) {
        // Slot 0 can never be removed, and only in-use slots 1 to topIndex can.
        if (source == (short) 0 || source > topIndex) {
            ApduStatusException.throwStatus(CipherConstants.SW_FILE_NOT_FOUND);
        }
        // The shift is wrapped in processAll and flushState only when getFlags returns 0. The
        // final clearBuffer runs in every case.
        byte depth = CardBuffers.getFlags();
        if (depth == 0) {
            CardBuffers.processAll();
        }
        // Shifts slots source + 1 through topIndex + 1 down by one, so the spare lands at the new
        // topIndex + 1. The vacated top slot is then cleared.
        do {
            buffers[source] = buffers[(short) (source + 1)];
            source += (short) 1;
        } while (source <= topIndex);
        buffers[source] = null;
        topIndex -= 1;
        if (depth == 0) {
            CardBuffers.flushState();
        }
        CardBuffers.clearBuffer();
    }

    @Override
    public short processBlock(short source, short sourceOffset, byte[] target, short targetOffset, short length) {
        // Copies the slot into target, then transforms the copy in place. target needs room past
        // targetOffset + length when the length is not a whole number of blocks.
        if (macEngineCopy != null) {
            short copied = ByteArrayUtils.copyRange((byte[]) buffers[source], sourceOffset, target, targetOffset, length);
            short leftover = (short) (length & (SIXTEEN - 1));
            if (leftover != (short) 0) {
                // A trailing partial block is processed together with the block before it.
                short aligned = (short) ((length & NEG_SIXTEEN) - SIXTEEN);
                short padStart = (short) (targetOffset + length - SIXTEEN);
                short ivPad = (short) (padStart + SIXTEEN - leftover);
                // Takes the last 16 bytes of the data into the area from ivPad, transforms them
                // there, and XORs their first leftover bytes with the partial block at tailStart.
                ByteArrayUtils.copyRange(target, padStart, target, ivPad, SIXTEEN);
                macEngineCopy.transformData(target, ivPad, SIXTEEN, target, ivPad);
                short tailStart = (short) (targetOffset + aligned);
                // Fills the rest of the partial block with the transformed bytes from the offset
                // xorBytes returns. The first aligned + 16 bytes are then transformed as whole
                // blocks.
                ByteArrayUtils.copyRange(target, ByteOps.xorBytes(target, tailStart, target, ivPad, target, ivPad, leftover),
                        target, (short) (targetOffset + aligned + leftover), (short) (SIXTEEN - leftover));
                macEngineCopy.transformData(target, targetOffset, (short) (aligned + SIXTEEN), target, targetOffset);
            } else {
                macEngineCopy.transformData(target, targetOffset, length, target, targetOffset);
            }
            return copied;
        }
        return ByteArrayUtils.copyRange((byte[]) buffers[source], sourceOffset, target, targetOffset, length);
    }

    @Override
    public void writeShort(short source, short sourceOffset, short length) {
        ApduCodec engine = macEngine;
        if (engine != null) {
            engine.transformData((byte[]) buffers[source], sourceOffset, length, (byte[]) buffers[source], sourceOffset);
        }
    }

    @Override
    public void writeBlock(short source, short sourceOffset, short length, byte[] target, short targetOffset) {
        ApduCodec engine = macEngine;
        if (engine == null) {
            return;
        }
        // A whole number of blocks is transformed in place in the slot with no scratch use.
        if ((length & SIXTEEN - 1) == ZERO_BYTE) {
            engine.transformData((byte[]) buffers[source], sourceOffset, length, (byte[]) buffers[source], sourceOffset);
            return;
        }
        // The last two blocks go through the scratch area, zero padded to a full block.
        short bodyLength = (short) ((short) (length & NEG_SIXTEEN) - SIXTEEN);
        short partialLength = (short) (length - bodyLength);
        short processed = engine.transformBlock((byte[]) buffers[source], sourceOffset, bodyLength, (byte[]) buffers[source], sourceOffset);
        // The fill starts at the offset copyRange returns, after the partialLength bytes just
        // copied.
        ByteArrayUtils.fillBytes(target,
                ByteArrayUtils.copyRange((byte[]) buffers[source], (short) (sourceOffset + bodyLength), target, targetOffset, partialLength),
                SIXTEEN, ZERO_BYTE);
        // The two-block scratch area of 32 bytes is transformed. ivPad becomes the start of the
        // last 16 result bytes, placed relative to targetOffset.
        short ivPad = engine.transformData(target, targetOffset, (short) 32, target, targetOffset);
        ivPad -= SIXTEEN;
        ivPad += targetOffset;
        // The earlier scratch bytes go back to sourceOffset + processed. The last 16 scratch bytes
        // go right after them, at the offset the inner copy returns.
        ByteArrayUtils.copyRange(target, ivPad, (byte[]) buffers[source],
                ByteArrayUtils.copyRange(target, targetOffset, (byte[]) buffers[source],
                        (short) (sourceOffset + processed),
                        (short) (bodyLength - processed + partialLength - SIXTEEN)), SIXTEEN);
    }

    @Override
    public void writeArray(byte[] buffer, short length) {
        // ctrEngine must be loaded before the two processHeader calls read from it, with mode 2
        // for macEngine and mode 1 for macEngineCopy.
        if (ctrEngine != null) {
            ((BlockCipherSpec) ctrEngine).writeResponse(buffer, length);
            macEngine.processHeader(ctrEngine, (byte) 2);
            macEngineCopy.processHeader(ctrEngine, (byte) 1);
        }
    }

    @Override
    public byte getArrayByte(byte[] buffer, short length) {
        return ((BlockCipherSpec) ctrEngine).readResponse(buffer, length);
    }

    @Override
    public short getKeyLength(short source, short offset) {
        return ByteOps.readLength((byte[]) buffers[source], offset);
    }

    @Override
    public short getBlockLength(short source, short offset) {
        return ByteOps.readTag((byte[]) buffers[source], offset);
    }

    @Override
    public short getPadLength(short source, short offset) {
        byte[] buffer = (byte[]) buffers[source];
        return ByteOps.decodeLength(buffer, offset);
    }

    @Override
    public short getMacLength(short source, short offset) {
        return ByteOps.skipTlv((byte[]) buffers[source], offset);
    }

    @Override
    public short getDataLength(short length, short destination, short row, short column) {
        return ByteOps.encodeLength((byte[]) buffers[length], destination, row, column);
    }

    @Override
    public short processArray(byte[] source, short sourceOffset, short target, short targetOffset) {
        short total;
        // total is ByteOps.readLength plus ByteOps.decodeLength at sourceOffset. That many bytes
        // are copied into slot target, and the offset just past them in source is returned.
        encryptData(source, sourceOffset, target, targetOffset,
                total = (short) (ByteOps.readLength(source, sourceOffset) + ByteOps.decodeLength(source, sourceOffset)));
        return (short) (sourceOffset + total);
    }

    @Override
    public void reset() {
        // Does nothing unless initSession has run since the last completed reset.
        if (!initialized) {
            return;
        }
        short shift = readOffset;
        short start = bufferOffset;
        // A positive readOffset moves the region between writeOffset + shift and pendingEnd down
        // by shift. A negative one moves the region between writeOffset and pendingEnd up.
        short shifted = (short) (start - shift);
        if (shift != 0) {
            if (shifted < bufferOffset) {
                // Data moves towards lower offsets, chunk by chunk from the front.
                short from = (short) (writeOffset + shift);
                // Free space after the remaining bytes at start. Example: bufferOffset 100,
                // remaining 20 gives 32767 - 120 = 32647.
                short scratch = (short) (MAX_LENGTH - start - remaining);
                short chunk = scratch;
                // When shift exceeds half the free space, chunks are capped at shift, so a chunk's
                // destination ends before its source begins. Otherwise chunks are staged at start
                // + remaining; with shift 4 the example moves all 86 bytes from 14 to 10 in one
                // staged chunk.
                boolean direct = shift > (short) (chunk / 2);
                if (direct) {
                    chunk = shift;
                } else {
                    scratch = (short) (start + remaining);
                }
                while (from < pendingEnd) {
                    short size = chunk;
                    short left = (short) (pendingEnd - from);
                    if (left < size) {
                        size = left;
                    }
                    if (direct) {
                        computeMac(bufferIndex, from, writeOffset, size);
                        writeOffset += size;
                    } else {
                        // Chunks go through the scratch area so an interrupted move can be resumed.
                        if (!finalBlockSeen) {
                            computeMac(bufferIndex, from, scratch, size);
                            finalBlockSeen = true;
                        }
                        computeMac(bufferIndex, scratch, writeOffset, size);
                        // Clearing the flag and advancing writeOffset happen together inside the
                        // same processAll and flushState pair.
                        CardBuffers.processAll();
                        finalBlockSeen = false;
                        writeOffset += size;
                        CardBuffers.flushState();
                    }
                    from += size;
                }
            } else {
                // Data moves towards higher offsets, chunk by chunk from the end.
                short distance = (short) -shift;
                start = shifted;
                // Chunks are taken from the end of the region. pendingEnd shrinks as each chunk
                // lands, so progress is kept across calls.
                short target = (short) (pendingEnd + distance);
                short limit = writeOffset;
                short scratch = (short) (MAX_LENGTH - start - remaining);
                short chunk = scratch;
                // The same rule as the downward move. Here start was already moved up by distance
                // before the free space is measured.
                boolean direct = distance > (short) (chunk / 2);
                if (direct) {
                    chunk = distance;
                } else {
                    scratch = (short) (start + remaining);
                }
                while (limit < pendingEnd) {
                    short size = chunk;
                    short left = (short) (pendingEnd - limit);
                    if (left < size) {
                        size = left;
                    }
                    target -= size;
                    short from = (short) (pendingEnd - size);
                    if (direct) {
                        computeMac(bufferIndex, from, target, size);
                        pendingEnd = from;
                    } else {
                        if (!finalBlockSeen) {
                            computeMac(bufferIndex, from, scratch, size);
                            finalBlockSeen = true;
                        }
                        computeMac(bufferIndex, scratch, target, size);
                        CardBuffers.processAll();
                        finalBlockSeen = false;
                        pendingEnd = from;
                        CardBuffers.flushState();
                    }
                }
            }
        }
        // Once the region has moved, the remaining bytes at start are copied to pendingStart. Only
        // after that is initialized cleared, inside processAll and flushState.
        computeMac(bufferIndex, start, pendingStart, remaining);
        CardBuffers.processAll();
        initialized = false;
        CardBuffers.flushState();
    }

    @Override
    public void initSession(short bufferIndex, short readOffset, short writeOffset, short pendingStart,
            short remaining, short bufferOffset) {
        this.bufferIndex = bufferIndex;
        this.readOffset = readOffset;
        this.writeOffset = writeOffset;
        this.bufferOffset = bufferOffset;
        // The move region ends at bufferOffset until reset pulls pendingEnd down during an upward
        // move.
        this.pendingEnd = bufferOffset;
        this.pendingStart = pendingStart;
        this.remaining = remaining;
        initialized = true;
    }
}
