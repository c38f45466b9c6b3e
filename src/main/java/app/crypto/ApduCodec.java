/*
 * Abstract cipher engine with a factory. createFor maps a type byte to a concrete engine:
 * RsaCipher for five types, BlockCipherEngine for ten, and a STATUS_NO_SUCH_ALGORITHM status for
 * any other value. Subclasses process a header and body against a ChannelState and transform byte
 * ranges into a target array, returning a short.
 */
package app.crypto;

public abstract class ApduCodec {
    public static final byte TYPE_A1 = 1;
    public static final byte TYPE_A2 = 2;
    public static final byte TYPE_A3 = 3;
    public static final byte TYPE_A4 = 4;
    public static final byte TYPE_A5 = 5;
    public static final byte TYPE_A6 = 6;
    public static final byte TYPE_A7 = 7;
    public static final byte TYPE_A8 = 8;
    public static final byte TYPE_A9 = 9;
    public static final byte TYPE_A10 = 10;
    public static final byte TYPE_A11 = 11;
    public static final byte TYPE_A12 = 12;
    public static final byte TYPE_A13 = 13;
    public static final byte TYPE_A14 = 14;
    public static final byte TYPE_A15 = 15;

    /**
     * TYPE_A16 and TYPE_A17 reuse the values 1 and 2, so passing them to createFor selects
     * BlockCipherEngine, the same as TYPE_A1 and TYPE_A2.
     */
    public static final byte TYPE_A16 = 1;
    public static final byte TYPE_A17 = 2;

    public abstract void processHeader(ChannelState channel, byte context)
            throws StatusWordException;

    public abstract void processBody(ChannelState channel, byte context, byte[] buffer, short offset,
                                     short length)
            throws StatusWordException;

    public abstract byte readType();

    public abstract short transformData(byte[] source, short srcOffset, short srcLength,
                                        byte[] target, short dstOffset)
            throws StatusWordException;

    public abstract short transformBlock(byte[] source, short srcOffset, short srcLength,
                                         byte[] target, short dstOffset)
            throws StatusWordException;

    public static final ApduCodec createFor(byte type, boolean includeCrc)
            throws StatusWordException {
        // The null start is needed because the default branch assigns nothing, and Java requires
        // engine to be definitely assigned before the return.
        ApduCodec engine = null;

        switch (type) {
            case TYPE_A9:
            case TYPE_A10:
            case TYPE_A11:
            case TYPE_A12:
            case TYPE_A15:
                engine = new RsaCipher(type);
                break;

            // Placing default in the middle of the switch does not change matching; only values
            // listed in no case reach it, for example 0, 16 or any negative byte.
            default:
                StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
                break;
            case TYPE_A1:
            case TYPE_A2:
            case TYPE_A3:
            case TYPE_A4:
            case TYPE_A5:
            case TYPE_A6:
            case TYPE_A7:
            case TYPE_A8:
            case TYPE_A13:
            case TYPE_A14:
                // This group needs no break because it is the last one in the switch.
                engine = new BlockCipherEngine(type);
        }

        return engine;
    }
}
