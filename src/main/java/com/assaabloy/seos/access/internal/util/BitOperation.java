package com.assaabloy.seos.access.internal.util;

/**
 * Bit tests and updates; bit 0 is the least significant bit.
 */
public final class BitOperation {

    private BitOperation() {
    }

    public static boolean isBitSet(int value, int bit) {
        return ((value >> bit) & 1) != 0;
    }

    public static boolean isBitSet(byte value, int bit) {
        return isBitSet(value & 0xFF, bit);
    }

    public static int setBit(int value, int bit, boolean set) {
        return set ? value | (1 << bit) : value & ~(1 << bit);
    }

    public static int setBit(int value, int bit, int bitValue) {
        return setBit(value, bit, bitValue != 0);
    }

    public static byte setBit(byte value, int bit, boolean set) {
        return asByte(setBit(value & 0xFF, bit, set));
    }

    public static byte asByte(int value) {
        return (byte) value;
    }
}
