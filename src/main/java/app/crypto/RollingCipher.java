package app.crypto;

/**
 * Holds a 32-bit running remainder in state. process seeds it, update folds data into it, and
 * transform finishes the value, writes it out and clears it.
 */
public class RollingCipher extends SecureChannel3 {
    public final static byte STATE_SIZE = 4;
    
    private byte[] state;
    private final byte[] key;

    public RollingCipher() {
        // CRC-32 generator polynomial 0x04C11DB7, split into two big-endian shorts
        key = new byte[] {4, (byte) 0xc1, 29, (byte) 0xb7};
        state = CardBuffers.newByteArray(STATE_SIZE, (byte) 2);
    }

    @Override
    public byte getType() {
        return 2;
    }

    @Override
    public void process(byte[] dataBuffer, short dataOffset, short dataLength) throws StatusWordException {
        // Seeding needs exactly four bytes, one full 32-bit state; any other length is rejected
        // before state is touched.
        if (dataLength != STATE_SIZE) StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
        ByteArrayUtils.copyRange(dataBuffer, dataOffset, state, (short) 0, dataLength);
    }

    @Override
    public short transform(byte[] dataBuffer, short dataOffset, short dataLength, byte[] destBuffer, short destOffset) {
        // Data is folded in first, then every state byte is inverted as the final step of the
        // output.
        update(dataBuffer, dataOffset, dataLength);
        for (short i = 0; i < STATE_SIZE; i++) state[i] = (byte) (state[i] ^ 0xff);
        ByteArrayUtils.copyBytes(state, (short) 0, destBuffer, destOffset, STATE_SIZE);
        // Because state is zeroed here, the next sequence starts from zero unless process seeds it
        // again.
        ByteArrayUtils.fillBytes(state, (short) 0, STATE_SIZE, (byte) 0);
        return STATE_SIZE;
    }

    @Override
    public void update(byte[] dataBuffer, short dataOffset, short dataLength) {
        mixBlock(dataBuffer, dataOffset, dataLength);
    }

    // Bitwise MSB-first shift-register update of the 32-bit state (w1 high, w2 low) with the polynomial in key
    private void mixBlock(byte[] dataBuffer, short dataOffset, short dataLength) {
        short w1 = ByteArrayUtils.readShort(state, (short) 0);
        short w2 = ByteArrayUtils.readShort(state, (short) 2);
        short k1 = ByteArrayUtils.readShort(key, (short) 0);
        short k2 = ByteArrayUtils.readShort(key, (short) 2);
        short block;
        int tw1, tw2;
        for (short i = dataOffset; i < (short) (dataOffset + dataLength); i++) {
            // The data byte goes into the high byte of block so its bits meet bit 15 of w1, most
            // significant first. For example, with a zero state and byte 0x80, the first bit takes
            // the polynomial branch and leaves w1 0x04C1 and w2 0x1DB7.
            block = (short)(dataBuffer[i]<<8);
            for (short j = 0; j < 8; j++) {
                // The feedback bit is the top state bit XORed with the current data bit; when it
                // is set, the shifted value is reduced by the polynomial.
                if (((w1 ^ block) & 0x8000) != 0) {
                    tw1 = shiftLeft(w1);
                    tw2 = shiftLeft(w2);
                    // carry the top bit of the low word into the high word
                    if ((w2 & 0x8000) != 0) tw1++;
                    w1 = (short)(tw1 ^ k1);
                    w2 = (short)(tw2 ^ k2);
                } else {
                    tw1 = shiftLeft(w1);
                    tw2 = shiftLeft(w2);
                    if ((w2 & 0x8000) != 0) tw1++;
                    w1 = (short) tw1;
                    w2 = (short) tw2;
                }
                // Moves the next data bit into bit 15.
                block<<=1;
            }
        }
        ByteArrayUtils.writeShort(state, (short) 2, w2);
        ByteArrayUtils.writeShort(state, (short) 0, w1);
    }

    public short shiftLeft(short i) {
        // The top bit is lost here, so mixBlock carries it into the high word itself.
        return (short) (i << 1);
    }
}
