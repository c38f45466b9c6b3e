/*
 * Converts between primitive integers and big-endian byte arrays through ByteBuffer, and offers
 * small byte-array helpers for trimming leading zeros and joining arrays. All methods are static
 * and share no state.
 */
package com.assaabloy.mobilekeys.common.tools;

import java.nio.ByteBuffer;

public final class ByteUtils {

    private static final int LONG_BYTE_ARRAY_LENGTH = 8;
    private static final int INT_BYTE_ARRAY_LENGTH = 4;
    private static final int SHORT_BYTE_ARRAY_LENGTH = 2;

    private ByteUtils() {
    }

    /**
     * Gets long input and returns its data as byte array.
     * @param input is an long value.
     * @return the byte array.
     */
    public static byte[] longToByteArray(long input) {
        return ByteBuffer.allocate(LONG_BYTE_ARRAY_LENGTH).putLong(input).array();
    }

    /**
     * Gets int input and returns its data as byte array.
     * @param input is an int value.
     * @return the byte array.
     */
    public static byte[] intToByteArray(int input) {
        // ByteBuffer writes in big-endian order, so intToByteArray(258) yields {0x00, 0x00, 0x01,
        // 0x02}; the long and short variants follow the same order.
        return ByteBuffer.allocate(INT_BYTE_ARRAY_LENGTH).putInt(input).array();
    }

    /**
     * Gets short input and returns its data as byte array.
     * @param input is an short value.
     * @return the byte array.
     */
    public static byte[] shortToByteArray(short input) {
        return ByteBuffer.allocate(SHORT_BYTE_ARRAY_LENGTH).putShort(input).array();
    }

    /**
     * Takes one or two bytes array and convert them to short.
     * @param array input byte array.
     * @return the short value represented by the bytes.
     */
    public static short byteArrayToShort(byte[] array) {

        byte[] input = array;

        // A single byte is padded with a leading zero so it reads as an unsigned value: {(byte)
        // 0xFF} becomes {0x00, 0xFF}, which reads as 255 rather than -1. Arrays of two or more
        // bytes are used as given, and getShort reads only their first two bytes.
        if (array.length < 2) {
            input = new byte[]{0x00, array[0]};
        }

        return ByteBuffer.wrap(input).getShort();
    }

    /**
     * Remove leading zeros from an array of bytes.
     * @param array input byte array.
     * @return the valid bytes.
     */
    public static byte[] trimLeadingZeros(byte[] array) {
        // start defaults to the array length, so an all-zero or empty input yields an empty array;
        // for {0, 0, 5, 0} the loop stops at index 2 and returns {5, 0}, keeping zeros that follow
        // the first non-zero byte.
        int start = array.length;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != 0) {
                start = i;
                break;
            }
        }

        byte[] result = new byte[array.length - start];
        System.arraycopy(array, start, result, 0, array.length - start);

        return result;
    }

    /**
     * Takes int value and convert it to byte.
     * @param value input value with int type.
     * @return the byte value represented by the valid int.
     */
    public static byte intToByte(int value) {
        // Keeps only the low eight bits: 300 & 0xFF is 44, and 255 becomes the byte -1.
        return (byte) (value & 0xFF);
    }

    /**
     * Combine two byte arrays to one single array with combined content from both.
     * @param array0 is the first array to be combined.
     * @param array1 is the second array to be combined.
     * @return the new array with the content of array0 followed by the content of array1
     */
    public static byte[] join(byte[] array0, byte[] array1) {
        byte[] result = new byte[array0.length + array1.length];

        // Indices below array0.length come from array0 and the rest from array1, offset by
        // array0.length; joining {1, 2} and {3} gives {1, 2, 3}.
        for (int i = 0; i < result.length; i++) {
            if (i < array0.length) {
                result[i] = array0[i];
            } else {
                result[i] = array1[i - array0.length];
            }
        }

        return result;
    }

    /**
     * Combine three byte arrays to one single array with combined content from all of them.
     * @param array0 is the first array to be combined.
     * @param array1 is the second array to be combined.
     * @param array2 is the third array to be combined.
     * @return the new array with the content of array0, array1 and array2 in that order
     */
    public static byte[] join(byte[] array0, byte[] array1, byte[] array2) {
        // Builds an intermediate array of array0 and array1, then appends array2 to it.
        return join(join(array0, array1), array2);
    }
}
