/*
 * Static helpers for session MAC handling: fixed-width encoding of big integers, cutting a MAC to
 * eight bytes, and comparing two MACs with an exception on mismatch.
 */
package app.crypto;

import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

/**
 * MAC-related methods for use by the session components.
 *
 */
public final class MacUtils
{

    public static final int MAC_LENGTH = 8;

    private static final int INTEGER_LENGTH = 32;

    private MacUtils()
    {

    }


    /**
     * Encodes the value as unsigned big-endian, left-padded with zeros to 32 bytes.
     */
    public static byte[] toFixedBytes(BigInteger integer)
    {
        return BigIntegers.asUnsignedByteArray(INTEGER_LENGTH, integer);
    }


    /**
     * Keeps the first eight bytes. Arrays.copyOf zero-pads a shorter input to eight, and null
     * passes through as null.
     */
    public static byte[] truncateMac(byte[] fullMac)
    {
        return fullMac != null ? Arrays.copyOf(fullMac, MAC_LENGTH) : null;
    }

    /**
     * Arrays.equals treats any length difference as a mismatch. A mismatch throws SeosException
     * carrying both values in hex.
     */
    public static void verifyMac(byte[] expected, byte[] actual)
    {
        if (!Arrays.equals(expected, actual))
        {
            throw new SeosException("Invalid MAC, expected: " + HexUtils.toHex(actual) +
                    ", calculated: " + HexUtils.toHex(expected));
        }
    }
}
