package app.crypto;

/**
 * An abstract cipher engine framework
 */
public abstract class CipherEngine {

	/** the first cipher engine type */
	public static final byte TYPE_1 = 0x01;
	/** the second cipher engine type */
	public static final byte TYPE_2 = 0x02;
	
	/**
	 * Update data using this cipher engine
	 * @param buffer the input and output data
	 * @param offset the data start offset
	 * @param length the data length
	 * @throws StatusWordException if the operation could not be completed
	 */
	public abstract void updateData(byte[] buffer, short offset, short length) 
			throws StatusWordException;
		
	/**
	 * Finalize the cipher engine
	 * 
     * @param buffer the data buffer
     * @param offset the data offset
     * @param length the data length
	 */
	public abstract void finalizeData(byte[] buffer, short offset, short length);
	
    /**
     * Create a cipher engine for this type.
     *
     * @param typeId the cipher engine type
     * @return the cipher engine instance
     * @throws StatusWordException if the type is unknown
     */
    public static final CipherEngine create(byte typeId) throws StatusWordException {
        CipherEngine engine;
        switch (typeId) {
            case TYPE_1:
                engine = new RandomCipherEngine();
                break;
            case TYPE_2:
                engine = new RandomEngine();
                break;
            default:
                engine = null;
                StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
                break;
        }
        return engine;
    }

}
