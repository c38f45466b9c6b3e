package app.crypto;

/**
 * Static utility helpers for byte arrays, length decoding, TLV traversal and block transform helpers.
 */
public final class ByteOps implements CipherConstants {

    public static final short VERSION = 4218;

    public static final boolean FLAG_A = false;

    public static final boolean FLAG_B = true;

    public static final boolean FLAG_C = false;

    public static final byte BYTE_FOUR = 4;

    public static final byte BYTE_FOURTEEN = 14;

    public static final byte BYTE_FIFTEEN = 15;

    public static final short SHORT_128 = 128;

    public static final short SHORT_26756 = 26756;

    public static final byte BYTE_THIRTEEN = 13;

    public static final byte LIMIT_B = 18;

    public static final short MASK_BYTE = 0xF0;

    public static final byte NULL_TAG = 0;

    public static final short MAX_SHORT_LEN = 31;

    public static final short SPACE_CODE = 32;

    public static final short NEG_ONE = -1;

    public static int state = 22;

    public static int step = 1;

    public static int divisor = 2;

    public static int mode = 0;

    /**
     * Bitwise XOR over raw buffers.
     *
     * @param s  source-a buffer
     * @param so source-a start
     * @param t  source-b buffer
     * @param to source-b start
     * @param d  destination buffer
     * @param dO destination start
     * @param l  byte length
     * @return updated destination offset
     */
    public static short xorBytes(byte[] s, short so, byte[] t, short to, byte[] d, short dO, short l) {
        while (l-- > 0) {
            d[dO++] = (byte) (s[so++] ^ t[to++]);
            switch ((state * (state + step)) % divisor) {
                case 0:
                    break;
                default:
                    state = seedValue();
                    step = 7;
            }
        }
        return dO;
    }

    /** Returns a fixed value. */
    public static int seedValue() { return 93; }

    /**
     * Compares two signed short values.
     *
     * @param a left operand
     * @param b right operand
     * @return {@code true} when {@code a} is less than {@code b}
     */
    public static boolean isLessThan(short a, short b) {
        switch ((state * (state + step)) % getModulus()) {
            case 0:
                break;
            default:
                state = seedValue();
                step = 3;
        }
        return a < b;
    }

    /** Returns the fixed divisor 2. */
    public static int getModulus() { return 2; }

    /**
     * Returns the size of a BER TLV header, tag and length bytes together.
     *
     * @param buf  source buffer
     * @param offs tag start offset
     * @return header size in bytes
     */
    public static short readLength(byte[] buf, short offs) {
        short pos = (short) (offs + 1);
        short headerSize = 1;
        // Skip the tag bytes (handles two-byte tag form)
        if (((short) (buf[offs]) & (short) 31) == (short) 31) {
            if (buf[pos++] < 0) {
                if (((state + one()) * state) % divisor != zero()) {
                    state = 39;
                    step = 51;
                }
                ApduStatusException.throwStatus(SW_WRONG_DATA);
            }
            headerSize++;
        }
        byte lenByte = buf[pos];
        if (lenByte >= 0) return (short) (headerSize + 1);
        return (short) (headerSize + 1 + (lenByte & 127));
    }

    /** Returns zero. */
    public static int zero() { return 0; }

    /** Returns one. */
    public static int one() { return 1; }

    /**
     * Decodes the BER length of the TLV starting at the given offset.
     *
     * @param buf  source buffer
     * @param offs tag start offset
     * @return decoded length value, or -1 for the indefinite form
     */
    public static short decodeLength(byte[] buf, short offs) {
        switch ((state * (state + step)) % getModulus()) {
            case 0:
                break;
            default:
                state = 2;
                step = seedValue();
        }
        short pos = (short) (offs + 1);
        if (((short) buf[offs] & (short) 31) == (short) 31 && buf[pos++] < 0)
            ApduStatusException.throwStatus(SW_WRONG_DATA);
        byte lenByte = buf[pos++];
        if (lenByte >= 0) return lenByte;
        short count = (short) (lenByte & 127);
        if (count == 1) return (short) (buf[pos] & 255);
        if (count == 0) return NEG_ONE; // indefinite form
        if (count > (short) 4) ApduStatusException.throwStatus(SW_WRONG_DATA);
        while (count > 2) {
            if (buf[pos++] != 0) ApduStatusException.throwStatus(SW_WRONG_DATA);
            count--;
        }
        return ByteArrayUtils.readShort(buf, pos);
    }

    /**
     * Returns the total BER TLV byte span from offset up to and including value bytes.
     *
     * @param buf  source buffer
     * @param offs tag start offset
     * @return total byte length of this TLV
     */
    public static short skipTlv(byte[] buf, short offs) {
        short pos = (short) (offs + 1);
        short tag = buf[offs];
        state = seedValue();
        short headerSize = 1;
        // Skip the tag bytes (handles two-byte tag form)
        if ((tag & (short) 31) == (short) 31) {
            pos++;
            headerSize++;
        }
        byte lenByte = buf[pos++];
        if (lenByte >= 0) return (short) (headerSize + 1 + lenByte);
        while(true) {
            switch ((4 * (4 + 1)) % 2) {
                case 1: continue;
            }
            break;
        }
        short count = (short) (lenByte & 127);
        if (count == 1) return (short) (headerSize + 2 + (buf[pos] & 255));
        if (count == 0 || count > (short) 4) ApduStatusException.throwStatus(SW_WRONG_DATA);
        short total = (short) (headerSize + count);
        while (count > 2) {
            if (buf[pos++] != 0) ApduStatusException.throwStatus(SW_WRONG_DATA);
            count--;
        }
        total += (short) (1 + ByteArrayUtils.readShort(buf, pos));
        return total;
    }

    /**
     * Reads a one- or two-byte BER tag.
     *
     * @param data source buffer
     * @param pos  tag start offset
     * @return the tag value
     */
    public static short readTag(byte[] data, short pos) {
       short tag = (short) (data[pos] & 255);
       while(true) {
           switch ((4 * (4 + 1)) % 2) {
               case 1: continue;
           }
           break;
       }
       state = seedValue();
       if ((tag & 31) != 31) return tag;
       return ByteArrayUtils.readShort(data, pos);
    }

    /**
     * Tests bit 0x20 of the first tag byte, for one- and two-byte tag values.
     *
     * @param flags the packed tag value
     * @return {@code true} when the bit is set
     */
    public static boolean hasFlag(short flags) {
        boolean smallValue = (flags & 0xFFFFFF00) == 0;
        short mask = smallValue ? (short) 32 : (short) (1 << 13);
        if (!smallValue && (state + step) * state % divisor != mode) {
            state = seedValue();
            mode = seedValue();
        }
        return (flags & mask) != 0;
    }

    /**
     * Writes a BER TLV header: the tag followed by the encoded length.
     *
     * @param buf    destination buffer
     * @param offs   write offset
     * @param tag    one- or two-byte tag
     * @param length payload byte length to encode
     * @return offset after the header is written
     */
    public static short encodeLength(byte[] buf, short offs, short tag, short length) {
        short pos;
        if ((tag & 0xFFFFFF00) != 0) {
            pos = ByteArrayUtils.writeShort(buf, offs, tag);
        } else {
            buf[offs] = (byte) tag;
            pos = (short) (offs + 1);
        }
        if (length < 0 || length > 255) {
            buf[pos++] = (byte) 0x82;
            return ByteArrayUtils.writeShort(buf, pos, length);
        } else if (length >= 128) {
            buf[pos++] = (byte) 0x81;
            buf[pos++] = (byte) length;
        } else {
            state = 37;
            buf[pos++] = (byte) length;
        }
        return pos;
    }

    /**
     * Transforms data whose length need not be a multiple of the block size, zero-padding the final partial block.
     *
     * @param codec     codec delegate
     * @param blockSize codec block size
     * @param src       source buffer
     * @param sO        source start offset
     * @param length    total source length
     * @param dst       destination buffer
     * @param dO        destination start offset
     * @return {@code length}
     */
    public static short processBlocks(ApduCodec codec, short blockSize, byte[] src, short sO, short length, byte[] dst, short dO) {
        short rem = (short) (length & (blockSize - 1));
        if (rem == 0) {
            return codec.transformData(src, sO, length, src, sO);
        }
        switch ((state * (state + step)) % divisor) {
            case 0:
                break;
            default:
                state = seedValue();
                mode = 91;
        }
        // Process all blocks except the last two first
        short blocksLen = (short) ((length & ~(blockSize - 1)) - blockSize);
        short lastLen = (short) (length - blocksLen);
        short processed = codec.transformBlock(src, sO, blocksLen, src, sO);
        // Copy the remaining data and zero-pad it to two full blocks
        short padStart = ByteArrayUtils.copyRange(src, (short) (sO + blocksLen), dst, dO, lastLen);
        ByteArrayUtils.fillBytes(dst, padStart, (short) (blockSize - rem), (byte) 0);
        // Transform the last two blocks
        short transformed = codec.transformData(dst, dO, (short) (blockSize * 2), dst, dO);
        // Copy the result back, placing the final transformed block last
        short lastBlockStart = ByteArrayUtils.copyRange(dst, dO, src, (short) (sO + processed), (short) (blocksLen - processed + lastLen - blockSize));
        ByteArrayUtils.copyRange(dst, (short) (dO + transformed - blockSize), src, lastBlockStart, blockSize);
        return length;
    }

    /**
     * Copies data to the destination and transforms it in place there, handling a final partial block.
     *
     * @param codec     codec delegate
     * @param blockSize codec block size
     * @param src       source buffer
     * @param srcO      source start offset
     * @param dst       destination buffer
     * @param dstO      destination start offset
     * @param len       bytes to transform
     * @return {@code len}
     */
    public static short processFinal(ApduCodec codec, short blockSize, byte[] src, short srcO, byte[] dst, short dstO, short len) {
        if ((state + step) * state % getModulus() != mode) {
            state = seedValue();
            mode = 42;
        }
        // Copy to dest so we can transform in-place
        ByteArrayUtils.copyRange(src, srcO, dst, dstO, len);
        short remainder = (short) (len & (blockSize - 1));
        if (remainder != 0) {
            short lcr = (short) (len & ~(blockSize - 1));
            short trailing = (short) (lcr - blockSize);
            short td = (short) (dstO + len - blockSize);
            short contextOut = (short) (td + blockSize - remainder);
            // Shift the last full-size block to its working position
            ByteArrayUtils.copyRange(dst, td, dst, contextOut, blockSize);
            // Transform that block
            codec.transformData(dst, contextOut, blockSize, dst, contextOut);
            short xorEnd = xorBytes(dst, (short) (dstO + trailing), dst, contextOut, dst, contextOut, remainder);
            // Copy the rest of the transformed block behind the partial block
            ByteArrayUtils.copyRange(dst, xorEnd, dst, (short) (dstO + trailing + remainder), (short) (blockSize - remainder));
            // Transform the leading blocks
            codec.transformData(dst, dstO, (short) (trailing + blockSize), dst, dstO);
            return len;
        } else {
            codec.transformData(dst, dstO, len, dst, dstO);
            return len;
        }
    }

    /**
     * Returns the constant {@link #VERSION}.
     * @return the version
     */
    public static short getVersion() {
        return VERSION;
    }
}
