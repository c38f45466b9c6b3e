/*
 * Static helpers for byte arrays with short offsets and counts: copying, filling, signed
 * lexicographic comparison and packing shorts high byte first. copyRange, fillBytes and writeShort
 * return the offset just past the bytes they wrote, so calls can be chained into one buffer.
 */
package app.crypto;

public class ByteArrayUtils
{
    public static final short copyBytes(byte[] src, short offset1, byte[] dst, short offset2, short count)
            throws ArrayIndexOutOfBoundsException, NullPointerException, ApduCodeException
    {
        return copyRange(src, offset1, dst, offset2, count);
    }

    public static final short copyRange(byte[] src, short offset1, byte[] dst, short offset2, short count)
            throws ArrayIndexOutOfBoundsException, NullPointerException
    {
        // Copies through a temporary array, so overlapping ranges work, and zeroes each temporary
        // byte as it moves out. For example, copying three bytes from offset 0 to offset 1 of
        // {a,b,c,d} gives {a,a,b,c}. A negative count fails here with NegativeArraySizeException.
        byte[] tmp = new byte[count];
        for(int src_index = offset1, tmp_index = 0; src_index < offset1 + count; ++src_index, ++tmp_index)
            tmp[tmp_index] = src[src_index];
        for(int tmp_index = 0, dst_index = offset2; tmp_index < count; ++tmp_index, ++dst_index)
        {
            dst[dst_index] = tmp[tmp_index];
            tmp[tmp_index] = 0;
        }
        return (short) (offset2 + count);
    }

    public static final short fillBytes(byte[] dst, short offset, short count, byte value)
            throws ArrayIndexOutOfBoundsException, NullPointerException
    {
        // A negative count is rejected at the start; a count of zero writes nothing and returns
        // offset unchanged.
        if(count < 0)
            throw new ArrayIndexOutOfBoundsException();
        while(count > 0)
        {
            dst[offset++] = value;
            --count;
        }
        return (short)(offset + count);
    }

    public static final byte compareBytes(byte[] src, short offset1, byte[] dst, short offset2, short count)
            throws ArrayIndexOutOfBoundsException, NullPointerException
    {
        if(count < 0)
            throw new ArrayIndexOutOfBoundsException();
        if(count != 0)
        {
            byte src_byte = src[offset1 + count - 1];
            byte dst_byte = dst[offset2 + count - 1];
        }
        for(short index = 0; index < count; index++)
        {
            // Returns at the first differing byte and compares signed values, so 0x7F ranks above
            // 0x80, which is -128 as a byte. Equal ranges, or a count of zero, return 0.
            if(src[offset1+index] != dst[offset2+index])
                return src[offset1+index]>=dst[offset2+index] ? (byte)1 : (byte)(-1);
        }
        return 0;
    }

    public static final short combineShort(byte msb, byte lsb)
    {
        // Masking the low byte stops sign extension: msb 0x12 and lsb 0x80 give 0x1200 + 0x0080 =
        // 0x1280, not 0x1200 - 128.
        return (short) ((short) (msb << 8) + (short) (lsb & 0xFF));
    }

    public static final short readShort(byte[] buffer, short offset)
            throws ArrayIndexOutOfBoundsException, NullPointerException
    {
        // Follows the same rule as combineShort, with buffer[offset] as the high byte and
        // buffer[offset+1] as the low byte.
        return (short)((short) (buffer[offset  ] << 8) + (short) (buffer[offset+1] & 0xFF));
    }

    public static final short writeShort(byte[] dst, short offset, short value)
            throws ApduCodeException, ArrayIndexOutOfBoundsException, NullPointerException
    {
        // The high byte is written first, so readShort at the same offset returns value unchanged.
        dst[offset  ] = (byte) (value >> 8);
        dst[offset+1] = (byte) (value);
        return (short) (offset + 2);
    }
}
