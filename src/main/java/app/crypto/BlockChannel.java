package app.crypto;

/**
 * A block channel with type identifiers and a factory.
 *
 */
public abstract class BlockChannel {

	/** Block format types. */
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_4 = 4;

	public static final short LIMIT = 20;
	
    /**
     * Create a channel instance.
     *
     * @param type the channel type
     * @param isStream rejected when <code>true</code>
     * @return the channel instance
     * @throws StatusWordException if these parameters are invalid
     */
	public static final BlockChannel create(byte type, boolean isStream) 
	        throws StatusWordException {
	    if (isStream) {
	        StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
	    }
        return new DigestChannel(type);
	}
	
	public abstract byte readKind();
	
	public abstract byte readSize();

	public abstract short transformBlock(byte[] from, short offset, short length, byte[] dest, short destOffset);
	
	public abstract void updateBlock(byte[] property, short blockOffset, short blockLength);
	
	public abstract void finishBlock();
}
