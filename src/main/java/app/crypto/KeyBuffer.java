/*
 * Holds key material as a byte array with an initialised flag. Reads throw
 * STATUS_UNINITIALIZED_KEY until some copyIn has run. The mode chosen at construction decides
 * whether storage comes from CardBuffers or from a plain array.
 */
package app.crypto;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

public final class KeyBuffer {

    private boolean initialized;
    private byte[] data;
    /**
     * Modes 1 and 2 both allocate through CardBuffers with type 2, and any other value uses a
     * plain array. Constructors that do not set it leave it at 0.
     */
    private byte mode;

    public KeyBuffer() {
        this((byte) 0);
    }

    public KeyBuffer(byte mode) {
        this.initialized = false;
        this.mode = mode;
    }

    public KeyBuffer(BigInteger value) {
        this(value.toByteArray(), (short) 0, (short) value.toByteArray().length);
    }

    public KeyBuffer(byte[] buffer, short offset, short length) {
        copyIn(buffer, offset, length);
    }

    public void setValue(BigInteger value) {
        // Always stores 32 unsigned bytes, so a small value is left-padded with zeros.
        setBytes(BigIntegers.asUnsignedByteArray(32, value));
    }

    public void setBytes(byte[] data) {
        copyIn(data, (short) 0, (short) data.length);
    }

    public void copyIn(byte[] buffer, short offset, short length) {
        // The array is reallocated only when the length changes, so repeated writes of the same
        // size reuse it.
        if (data == null || data.length != length) {
            switch (mode) {
                case 1:
                    data = CardBuffers.newByteArray(length, (byte) 2);
                    break;
                case 2:
                    data = CardBuffers.newByteArray(length, (byte) 2);
                    break;
                default:
                    data = new byte[length];
                    break;
            }
        }
        ByteArrayUtils.copyBytes(buffer, offset, data, (short) 0, length);
        this.initialized = true;
    }

    public BigInteger getValue() {
        if (!initialized)
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        return BigIntegers.fromUnsignedByteArray(data);
    }

    public byte[] getBytes(byte mode) {
        if (!initialized)
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        byte[] temp = CardBuffers.newByteArray((short) data.length, mode);
        copyTo(temp, (short) 0);
        return temp;
    }

    public short copyTo(byte[] buffer, short offset) {
        if (!initialized)
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        // Throws STATUS_ILLEGAL_VALUE when the space after offset is shorter than the key. For
        // example, a 32-byte key needs at least offset + 32 bytes.
        if (buffer.length - offset < data.length)
            StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
        ByteArrayUtils.copyBytes(data, (short) 0, buffer, offset, (short) data.length);
        return (short) data.length;
    }

    public void clear() {
        if (data != null) {
            // Zeroes the bytes but keeps the array, so a later write of the same length reuses it.
            ByteArrayUtils.fillBytes(data, (short) 0, (short) data.length, (byte) 0);
        }
        initialized = false;
    }

    public boolean isInitialized() {
        return this.initialized;
    }
}
