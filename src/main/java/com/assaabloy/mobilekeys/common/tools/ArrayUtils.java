/*
 * Null-tolerant array copying: a null input returns null, and otherwise Arrays.copyOf produces a
 * new array of the same length.
 */
package com.assaabloy.mobilekeys.common.tools;

import java.util.Arrays;

/**
 * Array utility class.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Copies the array param.
     *
     * @param array to copy
     * @return copied array, or {@literal null} if the input array is {@literal null}
     */
    public static byte[] copy(byte[] array) {
        return array == null ? null : Arrays.copyOf(array, array.length);
    }

    /**
     * Copies the outer array param; the inner arrays are shared, not copied.
     *
     * @param array to copy
     * @return copied array, or {@literal null} if the input array is {@literal null}
     */
    public static byte[][] copy(byte[][] array) {
        // Only the outer array is new, so changing a row's bytes through the copy also changes
        // them in the original.
        return array == null ? null : Arrays.copyOf(array, array.length);
    }
}
