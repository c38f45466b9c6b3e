package app.crypto;

public final class ApduBuffer {
    public static final byte STATE_INIT = 0;
    public static final byte STATE_INCOMING = 1;
    public static final byte STATE_INCOMING_DONE = 2;
    public static final byte STATE_CHAINED = 3;
    public static final byte STATE_OUTGOING = 4;
    public static final byte STATE_OUTGOING_LAST = 5;
    public static final byte STATE_FINAL = 6;

    public static final byte MINUS_ONE = -1;
    public static final byte MINUS_TWO = -2;
    public static final byte MINUS_THREE = -3;
    public static final byte MINUS_FOUR = -4;
    public static final byte MINUS_SIXTEEN = -16;
    public static final byte FIFTEEN = 15;
    public static final byte ZERO_SHORT_A = 0;
    public static final byte ONE_SHORT_A = 1;
    public static final byte ZERO_BYTE_A = 0;
    public static final byte NEG_128 = (byte) 128;
    public static final byte NEG_112 = (byte) 144;
    public static final byte NEG_96 = (byte) 160;

    private static final short MAX_BUFFER_SIZE = 300;
    private static final short ONE_SHORT_B = 1;
    private static final short MAX_LE = 258;
    private static final byte ZERO_BYTE_B = 0;

    // Transfer counters of the APDU held in the buffer; index 4 holds the current state.
    private byte[] state;
    private static final byte FLAG_INIT = 0;
    private static final byte FLAG_INCOMING = 1;
    private static final byte FLAG_INCOMING_DONE = 2;
    private static final byte FLAG_CHAINED = 3;
    private static final byte FLAG_OUTGOING = 4;
    private static final byte FLAG_OUTGOING_LAST = 5;
    private static final byte FLAG_FINAL = 6;
    //boolean array, whose values correspond to the
    // state of the APDU command currently stored in the buffer.
    private boolean[] flags;
    private static final byte FLAGB_INIT = 0;
    private static final byte FLAGB_INCOMING = 1;
    private static final byte FLAGB_INCOMING_DONE = 2;
    private static final byte FLAGB_CHAINED = 3;
    private static final byte FLAGB_OUTGOING = 4;
    private static final byte FLAGB_OUTGOING_LAST = 5;
    private static final byte FLAGB_FINAL = 6;
    //byte array containing the APDU command currently stored in the buffer.
    private byte[] buffer;

    // ----------------------------------------------------------------------
    //                       CONSTRUCTORS
    // ----------------------------------------------------------------------

    public ApduBuffer() {
        buffer = CardBuffers.newByteArray(MAX_BUFFER_SIZE, STATE_INCOMING);
        state = CardBuffers.newByteArray((short) 6, (byte) 1);
        flags = CardBuffers.newBooleanArray((short) 6, (byte) 1);
    }

    public ApduBuffer(byte[] bytes) {
        buffer = CardBuffers.newByteArray(MAX_BUFFER_SIZE, STATE_INCOMING);
        state = CardBuffers.newByteArray((short) 6, (byte) 1);
        flags = CardBuffers.newBooleanArray((short) 6, (byte) 1);
        System.arraycopy(bytes, ZERO_SHORT_A, buffer, ZERO_SHORT_A, bytes.length);
    }

    // ----------------------------------------------------------------------
    //                       STATIC METHODS
    // ----------------------------------------------------------------------

    public static short getShort258() {
        return MAX_LE;
    }

    public static short getShortOne() {
        return ONE_SHORT_B;
    }

    public static byte getDefaultSetting() {
        return CardFacade.getProtocol();
    }

    public static void applyControl(byte value) {
        byte high = (byte) (value & 240);
        switch (high) {
            case NEG_128:
            case NEG_112:
            case NEG_96:
            case ZERO_BYTE_A:
                break;
            default:
                high = ZERO_BYTE_B;
        }

        value = (byte) (value & 15);
        switch (value) {
            case 0:
            case 1:
                break;
            default:
                value = ZERO_BYTE_B;
        }

        CardFacade.setMode((byte) (high | value));
    }

    // ----------------------------------------------------------------------
    //                       METHODS
    // ----------------------------------------------------------------------

    public byte[] getBuffer() {
        return buffer;
    }

    public byte getReturnCode() {
        return 0;
    }

    /**
     * Marks the APDU as received.
     *
     * @return the current outgoing counter, 256 when it is zero.
     */
    public short receiveFirst() throws ApduResponseException {
        if (this.flags[FLAG_INIT])
            ApduResponseException.throwResponse((short) 1);

        this.flags[FLAG_INIT] = true;
        this.state[STATE_OUTGOING] = STATE_CHAINED;
        return this.remainingFirst();
    }

    /**
     * Marks the APDU as received and chained.
     *
     * @return the current outgoing counter, 256 when it is zero.
     */
    public short receiveAll() throws ApduResponseException {
        if (this.flags[FLAG_INIT])
            ApduResponseException.throwResponse((short) 1);

        this.flags[FLAG_INIT] = true;
        this.flags[FLAG_CHAINED] = true;
        this.state[STATE_OUTGOING] = STATE_CHAINED;
        return this.remainingFirst();
    }

    /**
     * Sets the length of the outgoing response, at most 256 bytes.
     */
    public void setLength(short length) throws ApduResponseException {
        if (!this.flags[FLAG_INIT])
            ApduResponseException.throwResponse((short) 1);
        if (this.flags[FLAG_INCOMING])
            ApduResponseException.throwResponse((short) 1);
        if (length > (short) 256 || length < (short) 0)
            ApduResponseException.throwResponse((short) 3);

        this.flags[FLAG_INCOMING] = true;
        this.state[STATE_OUTGOING] = STATE_OUTGOING;
        this.state[1] = (byte) length;
        if (length == (short) 256)
            this.flags[FLAG_INCOMING_DONE] = true;
    }

    /**
     * Receives incoming data into the buffer at the given offset.
     *
     * @param offset offset in the buffer where the received data is placed
     * @return the number of bytes received
     */
    public short readData(short offset) throws ApduResponseException {
        if (!this.flags[STATE_OUTGOING] || this.flags[STATE_INIT])
            ApduResponseException.throwResponse((short) 1);

        short remaining = (short) (this.state[2] & 255);
        if (offset >= (short) 0 && (remaining < (short) 1 || (short) (offset + 1) < (short) 133)) {
            short received = (short) (this.state[3] & 255);
            if (received != (short) 0) {
                this.state[3] = (byte) ((short) (this.state[3] & 0));
                if (remaining == (short) 0)
                    this.state[4] = 2;
                else
                    this.state[4] = 1;

                return received;
            } else if (remaining != (short) 0) {
                received = CardFacade.receiveData(this.buffer, offset);
                if (received < (short) 0)
                    ApduResponseException.throwResponse((short) 4);

                remaining = (short) (remaining - received);
                this.state[2] = (byte) remaining;
                if (remaining == (short) 0)
                    this.state[4] = 2;
                else
                    this.state[4] = 1;

                return received;
            } else {
                this.state[4] = 2;
                return (short) 0;
            }
        } else {
            ApduResponseException.throwResponse((short) 2);
            return (short) 0;
        }
    }

    /**
     * Starts receiving with the length taken from byte 4 of the buffer and
     * reads the incoming data at offset 5.
     */
    public short readNext() throws ApduResponseException {
        if ((this.state[3] & 255) == 0) {
            if (this.flags[STATE_OUTGOING] || this.flags[STATE_INIT])
                ApduResponseException.throwResponse((short) 1);

            this.flags[STATE_OUTGOING] = true;
            this.state[2] = this.buffer[4];
            this.state[0] = (byte) ((short) (this.state[0] & 0));
        }

        return this.readData((short) 5);
    }

    /**
     * Sends the given range of this APDU's buffer.
     *
     * @param offset offset of the first byte to send
     * @param length number of bytes to send
     */
    public void copyOut(short offset, short length) throws ApduResponseException {
        if (offset >= (short) 0 && length >= (short) 0 && (short) (offset + length) <= MAX_BUFFER_SIZE) {
            if (this.flags[STATE_INCOMING] && !this.flags[STATE_OUTGOING_LAST]) {
                if (length != (short) 0) {
                    short remaining = this.remainingSecond();
                    if (length > remaining)
                        ApduResponseException.throwResponse((short) 1);

                    this.remainingFirst();
                    CardFacade.sendData(this.buffer, offset, length);
                    remaining = (short) (remaining - length);

                    if (remaining == (short) 0)
                        this.state[4] = 6;
                    else
                        this.state[4] = 5;

                    this.state[0] = (byte) remaining;
                    this.state[1] = (byte) (remaining & 255);
                }
            } else {
                ApduResponseException.throwResponse((short) 1);
            }
        } else {
            ApduResponseException.throwResponse((short) 2);
        }
    }

    /**
     * Copies the given bytes into the APDU buffer and sends them in
     * buffer-sized chunks.
     */
    public void appendBytes(byte[] source, short offset, short length) throws ApduResponseException, SecurityException {
        short chunk = (short) this.buffer.length;
        while (length > (short) 0) {
            if (length < chunk)
                chunk = length;

            ByteArrayUtils.copyBytes(source, offset, this.buffer, (short) 0, chunk);
            this.copyOut((short) 0, chunk);
            length = (short) (length - chunk);
            offset = (short) (offset + chunk);
        }
    }

    /**
     * Receives the APDU, sets the response length and sends the given range
     * of the buffer.
     */
    public void processChunk(short offset, short length) throws ApduResponseException {
        this.receiveFirst();
        this.setLength(length);
        this.copyOut(offset, length);
    }

    /**
     * This method returns the state of the APDU whose buffer this is.
     *
     */
    public byte getState() {
        return this.state[4];
    }

    /**
     * Static access is not supported; always throws.
     */
    public static ApduBuffer getCurrentApdu() throws SecurityException {
        throw new UnsupportedOperationException("Static access to current APDU not supported");
    }

    /**
     * Static access is not supported; always throws.
     */
    public static byte[] getCurrentBuffer() throws SecurityException {
        throw new UnsupportedOperationException("Static access to current APDU not supported");
    }

    /**
     * Static access is not supported; always throws.
     */
    public static byte getCurrentByte() {
        throw new UnsupportedOperationException("Static access to current APDU not supported");
    }

    /**
     * Static access is not supported; always throws.
     */
    public static void ensureCurrentApdu() throws ApduResponseException {
        throw new UnsupportedOperationException("Static access to current APDU not supported");
    }

    /**
     * Returns the outgoing counter, where zero stands for 256.
     */
    private short remainingFirst() {
        if (this.state[0] == (short) 0)
            return (short) 256;
        else
            return (short) (this.state[0] & 255);
    }

    private short remainingSecond() {
        return this.flags[FLAG_INCOMING_DONE] ? (short) 256 : (short) (this.state[1] & 255);
    }

    public void reset() {
        ByteArrayUtils.fillBytes(this.buffer, (short) 0, (short) this.buffer.length, (byte) 0);
        ByteArrayUtils.fillBytes(this.state, (short) 0, (short) this.state.length, (byte) 0);

        for (byte i = 0; i < this.flags.length; ++i)
            this.flags[i] = false;
    }
}
