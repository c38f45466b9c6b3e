/*
 * Splits a raw command byte array into header fields, a body and an optional one-byte trailer
 * exposed as Le. The getters read fixed positions: class at 0, instruction at 1, parameters at 2
 * and 3, length at 4, and the body from 5 on.
 */
package app.crypto;

import java.util.Arrays;

/**
 * Abstraction of ISO7816 apdu
 *
 */
public class ResponseData implements ApduFields
{

    private byte[] data;
    private byte trailer = 0;

    /**
     * A 5-byte input is four header bytes plus a trailer. Otherwise the last byte is a trailer
     * only when the array is longer than 5 plus the length in byte 4. For example, with byte 4
     * equal to 3, a 9-byte array has 9 > 8, so its last byte is split off.
     */
    public ResponseData(byte[] aData)
    {
        if (aData.length == 5)
        {
            data = Arrays.copyOf(aData, aData.length - 1);
            trailer = aData[aData.length - 1];
        }
        else if (aData.length > 4 && aData.length > 5 + (aData[4] & 0xff))
        {
            data = Arrays.copyOf(aData, aData.length - 1);
            trailer = aData[aData.length - 1];
        }
        else
        {
            data = Arrays.copyOf(aData, aData.length);
        }
    }

    @Override
    public int getDataLength()
    {
        {
            // Byte 4 is read as unsigned, giving 0 to 255.
            return data.length <= 4 ? 0 : data[4] & 0xff;
        }
    }

    @Override
    public byte getIns()
    {
        return data[1];
    }

    @Override
    public byte getP1()
    {
        return data[2];
    }

    @Override
    public byte getP2()
    {
        return data[3];
    }

    @Override
    public byte getCla()
    {
        return data[0];
    }

    @Override
    public byte[] getData()
    {
        return Arrays.copyOfRange(data, 5, data.length);
    }

    @Override
    public short getLe()
    {
        // The byte is sign-extended, so 0x80 and above come back negative.
        return (short) trailer;
    }
}
