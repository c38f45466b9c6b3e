package app.crypto;

/**
 * Static card edge helpers delegating to {@link CardIo}.
 */
public final class CardBuffers {

    public static final byte MODE_NONE = 0;

    public static final byte MODE_ENCRYPT = 1;

    public static final byte MODE_DECRYPT = 2;

    public static final byte MODE_DEFAULT = MODE_NONE;
    
    public static final byte PAD_NONE = 1;
    public static final byte PAD_FULL = 2;

    private static final short MAX_SIZE = 514;

    private static ApduBuffer instance = new ApduBuffer();

    public static byte getByteValue(Object source) {
		return CardIo.readByte(source);
    }

    public static void setByteValue(byte data) {

		CardIo.writeByte(data);
    }

    public static boolean[] newBooleanArray(short offset, byte length) throws NegativeArraySizeException, CardStatusException {
		return CardIo.readBooleanArray(offset, length);
    }

    public static byte[] newByteArray(short offset, byte length) throws NegativeArraySizeException, CardStatusException {
		return CardIo.readByteArray(offset, length);
    }

    public static short[] newShortArray(short offset, byte length) throws NegativeArraySizeException, CardStatusException {
		return CardIo.readShortArray(offset, length);
    }

    public static Object[] newObjectArray(short offset, byte length) throws NegativeArraySizeException, CardStatusException {
		return CardIo.readObjectArray(offset, length);
    }
    
    /**
     * @return the constant 514
     */
    public static short getMaxSize() {
    	return MAX_SIZE;
    }

    public static FixedByteArray getMessage() {
		return CardIo.currentApdu();
    }
    
    public static FixedByteArray createBuffer(byte[] cplBytes, short offset, byte offsetFlag) {
		return CardIo.createApdu(cplBytes, offset, offsetFlag);
    }

    public static void clearBuffer() throws CardTransactionException {
    	CardIo.clearBuffer();
    }

    public static void resetState() throws CardTransactionException {
    	CardIo.resetState();
    }

    public static void flushState() throws CardTransactionException {
    	CardIo.flushState();
	}

    public static byte getFlags() {
    	return CardIo.getFlags();
    }

    /**
     * Return a size value for the given type.
     * 
     * @param typeId the size type
     * @return the size value
     * @throws CardStatusException if the type id is not supported
     */
    public static short getStatusFor(byte typeId) throws CardStatusException {
        switch (typeId) {
        	case MODE_NONE:
        		return CardIo.getMaxApduSize();
        	case MODE_ENCRYPT:
        		return CardIo.getMaxChunkSize();
        	case MODE_DECRYPT:
        		return CardIo.getMaxRecordSize();
            default:
                CardStatusException.throwReason(CardStatusException.REASON_1);
                return 0;
        }
    }

    public static ChannelHandle wrapResponse(FixedByteArray apdu, byte flags) {
        return CardIo.transmit(apdu, flags);
    }

    public static boolean hasPending() {
    	return CardIo.isConnected();
    }

    public static void processAll() throws CardStatusException {
    	CardIo.noop();
    }
    
    public static byte getLast() {
    	return CardIo.getStatus();
    }
 
    public static boolean isComplete(FixedByteArray apdu) {
    	return CardIo.verify(apdu);
    }

    public static FixedByteArray getHeader() {
    	return CardIo.getLastResponse();
    }

    public static short getCounter() {
    	return CardIo.getMaxTimeout();
    }
    
    public static short getStatus() {
    	return CardIo.getMaxDataSize();
    }
}
