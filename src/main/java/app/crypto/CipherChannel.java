/*
 * Declares the operations of a cipher channel and builds concrete channels from a format byte.
 * create checks the stream flag first, then routes each supported format to CbcMacSigner or
 * SignatureEngine, passing the format along so the instance knows its variant. All later work goes
 * through the abstract field, data, read, transform and verify methods of the returned channel.
 */
package app.crypto;

/**
 * A cipher channel with format identifiers and a factory.
 *
 */
public abstract class CipherChannel {

    public static final byte FORMAT_1 = 1;

    public static final byte FORMAT_2 = 2;

    public static final byte FORMAT_3 = 3;

    public static final byte FORMAT_4 = 4;

    public static final byte FORMAT_5 = 5;

    public static final byte FORMAT_6 = 6;

    public static final byte FORMAT_7 = 7;

    public static final byte FORMAT_8 = 8;

    public static final byte FORMAT_9 = 9;

    /**
     * FORMAT_10 is 0xd1 cast to byte, which is -47. From FORMAT_11 on, each value is one less than
     * its suffix: FORMAT_11 is 10 and FORMAT_25 is 24.
     */
    public static final byte FORMAT_10 = (byte) 0xd1;

    public static final byte FORMAT_11 = 10;

    public static final byte FORMAT_12 = 11;

    public static final byte FORMAT_13 = 12;

    public static final byte FORMAT_14 = 13;

    public static final byte FORMAT_15 = 14;

    public static final byte FORMAT_16 = 15;

    public static final byte FORMAT_17 = 16;

    public static final byte FORMAT_18 = 17;

    public static final byte FORMAT_19 = 18;

    public static final byte FORMAT_20 = 19;

    public static final byte FORMAT_21 = 20;

    public static final byte FORMAT_22 = 21;

    public static final byte FORMAT_23 = 22;

    public static final byte FORMAT_24 = 23;

    public static final byte FORMAT_25 = 24;
    
    /**
     * FORMAT_26 and FORMAT_27 reuse the values 1 and 2, so create treats them as FORMAT_1 and
     * FORMAT_2 and returns a CbcMacSigner.
     */
    public static final byte FORMAT_26 = FORMAT_1;

    public static final byte FORMAT_27 = FORMAT_2;

    /**
     * Create a channel instance.
     *
     * @param format the identifying format type
     * @param isStream rejected when <code>true</code>
     * @return the channel instance
     * @throws StatusWordException if these parameters are invalid
     */
	public static final CipherChannel create(byte format, boolean isStream) throws StatusWordException {
		CipherChannel channel;
		// A stream request is reported before the format is looked at, so any format gets
		// STATUS_NO_SUCH_ALGORITHM when isStream is true.
		if (isStream) {
		    StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
		}
		switch (format) {
			case FORMAT_1:
			case FORMAT_2:
			case FORMAT_3:
			case FORMAT_4:
			case FORMAT_5:
			case FORMAT_6:
			case FORMAT_7:
			case FORMAT_8:
			case FORMAT_19:
			    channel = new CbcMacSigner(format);
			    break;
			case FORMAT_9:
			case FORMAT_11:
			case FORMAT_12:
			case FORMAT_13:
			case FORMAT_14:
            case FORMAT_18:
            case FORMAT_25:
			    channel = new SignatureEngine(format);
			    break;
			// Reached for FORMAT_10, FORMAT_15 to FORMAT_17, FORMAT_20 to FORMAT_24 and any
			// unlisted byte. channel is set to null first so the variable is assigned on this path
			// too.
			default:
			    channel = null;
			    StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
			    break;
		}
		return channel;
	}
	
	/**
	 * Each subclass built in create supplies these members. All except readFlag may report failure
	 * through StatusWordException.
	 */
	public abstract void writeField(ChannelState tag, byte size) throws StatusWordException;
	
	public abstract void writeData(ChannelState field, byte size, byte[] data, short offset, short length) throws StatusWordException;

	public abstract short readLength() throws StatusWordException;
	
	public abstract byte readFlag();
	
	public abstract void readBytes(byte[] data, short offset, short size) throws StatusWordException;
	
	public abstract short transform(byte[] buffer, short offset, short length, byte[] outBuffer, short outOffset) throws StatusWordException;
	
	public abstract boolean verify(byte[] field, short fieldOffset, short fieldSize,
	                byte[] data, short dataOffset, short dataSize) throws StatusWordException;
}
