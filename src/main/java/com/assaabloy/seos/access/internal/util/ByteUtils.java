/*
 * Converts between Java integer types and big-endian byte arrays, and builds byte sequences by
 * trimming leading zeros and concatenating arrays. Every method returns a new array and keeps no
 * state.
 */
package com.assaabloy.seos.access.internal.util;

import java.nio.ByteBuffer;

public final class ByteUtils {

    private static final int LONG_BYTE_ARRAY_LENGTH = 8;
    private static final int INT_BYTE_ARRAY_LENGTH = 4;
    private static final int SHORT_BYTE_ARRAY_LENGTH = 2;

    private ByteUtils() {
    }

    public static byte[] longToByteArray(long number) {
        return ByteBuffer.allocate(LONG_BYTE_ARRAY_LENGTH).putLong(number).array();
    }

    public static byte[] intToByteArray(int number) {
        return ByteBuffer.allocate(INT_BYTE_ARRAY_LENGTH).putInt(number).array();
    }

    public static byte[] shortToByteArray(short number) {
        return ByteBuffer.allocate(SHORT_BYTE_ARRAY_LENGTH).putShort(number).array();
    }

    public static short byteArrayToShort(byte[] array) {
        if (array.length < SHORT_BYTE_ARRAY_LENGTH) {
            // A one-byte input is widened with a zero high byte, so {0x05} reads as 5. An empty
            // array throws ArrayIndexOutOfBoundsException here, and an array longer than two bytes
            // yields only its first two bytes.
            array = new byte[] { 0, array[0] };
        }
        return ByteBuffer.wrap(array).getShort();
    }

    public static byte[] trimLeadingZeros(byte[] value) {
        // Starting at the length means an all-zero or empty input yields an empty array. For
        // example, {0,0,1,0} becomes {1,0}, since only the leading zeros are dropped.
        int firstNonzeroIndex = value.length;
        for (int i = 0; i < value.length; i++) {
            if (value[i] != (byte) 0) {
                firstNonzeroIndex = i;
                break;
            }
        }
        byte[] trimmed = new byte[value.length - firstNonzeroIndex];
        System.arraycopy(value, firstNonzeroIndex, trimmed, 0, value.length - firstNonzeroIndex);
        return trimmed;
    }

    public static byte intToByte(int value) {
        // Keeps the low eight bits, so 0x1FF gives (byte) 0xFF, which is -1.
        return (byte) (value & 0x0ff);
    }

    public static byte[] join(byte[] a, byte[] b) {
        byte[] total = new byte[a.length + b.length];
        // The bytes of a come first, followed by the bytes of b.
        for (int i = 0 ; i < total.length ; i++) {
            if (i < a.length) {
                total[i] = a[i];
            } else {
                total[i] = b[i - a.length];
            }
        }
        return total;
    }

    public static byte[] join(byte[] a, byte[] b, byte[] c) {
        return join(join(a, b), c);
    }
}
