/*
 * Holds a copy of a value of 5 to 16 bytes taken from a buffer, and compares it or copies it back
 * out. For any other length, the constructor calls CardStatusException.throwReason with reason 1.
 * The comparison methods delegate to ByteArrayUtils.compareBytes and count a result of 0 as a
 * match.
 */
package app.crypto;

public class FixedByteArray {
    public byte[] data;

    public FixedByteArray(byte [] buffer, short offset, byte length)
            throws CardStatusException, NullPointerException, ArrayIndexOutOfBoundsException, SecurityException
    {
        // Both bounds are inclusive: 5 and 16 pass, 4 and 17 do not. A byte such as 0x80 is
        // negative and fails the lower check.
        if (length < 5 || length > 0x10) CardStatusException.throwReason((short) 1);
        data = new byte[length]; ByteArrayUtils.copyBytes(buffer, offset, data, (short) 0, (short) length);
    }

    public final byte copyTo(byte [] target, short offset)
            throws NullPointerException, ArrayIndexOutOfBoundsException, SecurityException
    {
        ByteArrayUtils.copyBytes(data, (short) 0, target, offset, (short) data.length);
        return (byte) data.length;
    }


    @Override public final boolean equals(Object o)
            throws SecurityException
    {
        if (o == null) return false;
        // Arrays of different length are unequal before any contents are compared.
        if (!(o instanceof FixedByteArray) || ((FixedByteArray) o).data.length != data.length) return false;
        else return ByteArrayUtils.compareBytes(((FixedByteArray) o).data, (short) 0, data, (short) 0, (short) data.length) == 0;
    }

    public final boolean matchesExactly(byte[] buffer, short offset, byte length)
            throws ArrayIndexOutOfBoundsException, SecurityException
    {
        // Unlike startsWith, the given length must equal the stored length exactly.
        return length != data.length ? false : ByteArrayUtils.compareBytes(buffer, offset, data, (short) 0, (short) length) == 0;
    }

    public final boolean startsWith(byte [] buffer, short offset, byte length)
            throws ArrayIndexOutOfBoundsException, SecurityException
    {
        // Any length up to the stored length can match. Length 0 compares nothing and returns
        // true, and a negative length makes compareBytes throw ArrayIndexOutOfBoundsException.
        if (length > data.length) return false;
        else return ByteArrayUtils.compareBytes(buffer, offset, data, (short) 0, (short) length) == 0;
    }


    public final boolean matchesHeader(FixedByteArray ref)
            throws SecurityException
    {
        if (ref == null) return false;
        // Compares only the first five bytes, the constructor's minimum length, so the two arrays
        // need not be the same length.
        return ByteArrayUtils.compareBytes(data, (short) 0, ref.data, (short) 0, (short) 5) == 0;
    }

    public final byte copyRange(short offset, byte [] dst, short index, byte limit)
            throws NullPointerException, ArrayIndexOutOfBoundsException, SecurityException
    {
        short length = (short) limit;
        // A limit of 0 means copy from offset to the end: with 8 stored bytes and offset 3, five
        // bytes are copied and 5 is returned.
        if (limit == 0) length = (short) (data.length - offset);
        ByteArrayUtils.copyBytes(data, offset, dst, index, length);
        return (byte) length;
    }
}
