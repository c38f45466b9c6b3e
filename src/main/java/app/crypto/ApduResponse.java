/*
 * Wraps a one-byte status and optional payload. A raw byte array is split so its first byte
 * becomes the status and the rest the data, while other constructors and a status-word factory set
 * both directly. Equality and hashing cover the status and the data content.
 */
package app.crypto;

import java.util.Arrays;

public class ApduResponse {

    public static final byte STATUS_1 = 0x01;
    public static final byte STATUS_2 = 0x02;
    public static final byte STATUS_3 = 0x03;
    public static final byte STATUS_4 = 0x04;
    public static final byte STATUS_5 = 0x05;
    public static final byte STATUS_6 = 0x06;
    public static final byte STATUS_7 = 0x07;
    public static final byte STATUS_NONE = -1;

    private final byte status;
    private byte[] data;

    public ApduResponse(byte[] bytes) {
        this.status = this.firstByte(bytes);
        this.data = this.dataAfterFirstByte(bytes);
    }

    public ApduResponse(byte status) {
        this.status = status;
        this.data = null;
    }

    public ApduResponse(byte status, byte[] data) {
        this.status = status;
        this.data = data;
    }

    public static ApduResponse fromStatusWord(int statusWord) {
        // Only 36864 (0x9000) maps to status 1; any other word, including 0, gives status 2, and
        // neither carries data.
        return statusWord == 36864 ? new ApduResponse((byte)1) : new ApduResponse((byte)2);
    }

    public boolean isInProgress() {
        // True only for statuses 4, 5 and 6; STATUS_NONE (-1) and statuses 1 to 3 and 7 give
        // false.
        return this.status <= 6 && this.status >= 4;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getStatus() {
        return this.status;
    }

    private byte firstByte(byte[] bytes) {
        // A null or empty array yields -1, the STATUS_NONE value.
        return bytes != null && bytes.length > 0 ? bytes[0] : -1;
    }

    private byte[] dataAfterFirstByte(byte[] bytes) {
        // A null, empty or one-byte array yields an empty array rather than null; for example {1,
        // 9, 8} gives {9, 8}.
        byte[] result = new byte[0];
        if (bytes != null && bytes.length > 1) {
            result = new byte[bytes.length - 1];

            for(int i = 1; i < bytes.length; ++i) {
                result[i - 1] = bytes[i];
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ApduResponse other = (ApduResponse)o;
            if (this.status != other.status) {
                return false;
            } else {
                // Arrays.equals treats a null array as unequal to an empty one, so new
                // ApduResponse(new byte[]{1}) has empty data and differs from new
                // ApduResponse((byte)1), whose data is null.
                return Arrays.equals(this.data, other.data);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.status;
        result = 31 * result + Arrays.hashCode(this.data);
        return result;
    }
}
