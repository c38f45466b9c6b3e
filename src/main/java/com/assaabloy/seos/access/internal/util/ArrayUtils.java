/*
 * Copies arrays while letting null pass through as null. The two-dimensional copy duplicates only
 * the outer array, so the inner rows stay shared with the original.
 */
package com.assaabloy.seos.access.internal.util;

import java.util.Arrays;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static byte[] copy(byte[] original) {
        return original == null ? null : Arrays.copyOf(original, original.length);
    }

    public static byte[][] copy(byte[][] original) {
        return original == null ? null : Arrays.copyOf(original, original.length);
    }

}
