/*
 * Gives static entry points that forward to a CardFacade method and return its result unchanged.
 * getMaxSize is the exception, returning the fixed 514. getStatusFor also maps a mode byte to one
 * of three facade size queries. The class keeps no per-call state of its own; the mode and padding
 * bytes are shared codes for callers.
 */
package app.crypto;

/**
 * Static card edge helpers delegating to {@link CardFacade}.
 */
public final class CardBuffers {

    public static final byte MODE_NONE = 0;

    public static final byte MODE_ENCRYPT = 1;

    public static final byte MODE_DECRYPT = 2;

    /**
     * MODE_DEFAULT equals MODE_NONE, so getStatusFor(MODE_DEFAULT) yields the facade's maximum
     * APDU size.
     */
    public static final byte MODE_DEFAULT = MODE_NONE;
    
    public static final byte PAD_NONE = 1;
    public static final byte PAD_FULL = 2;

    private static final short MAX_SIZE = 514;

    private static ApduBuffer instance = new ApduBuffer();

    public static byte getByteValue(Object source) {
		return CardFacade.readByte(source);
    }

    public static void setByteValue(byte data) {

		CardFacade.writeByte(data);
    }

    /**
     * length is a byte, so counts above 127 arrive negative, e.g. (byte) 200 is -56. This and the
     * next three array readers pass offset and length on with no range check of their own.
     */
    public static boolean[] newBooleanArray(short offset, byte length) throws NegativeArraySizeException, CardStatusException {
		return CardFacade.readBooleanArray(offset, length);
    }

    public static byte[] newByteArray(short offset, byte length) throws NegativeArraySizeException, CardStatusException {
		return CardFacade.readByteArray(offset, length);
    }

    public static short[] newShortArray(short offset, byte length) throws NegativeArraySizeException, CardStatusException {
		return CardFacade.readShortArray(offset, length);
    }

    public static Object[] newObjectArray(short offset, byte length) throws NegativeArraySizeException, CardStatusException {
		return CardFacade.readObjectArray(offset, length);
    }
    
    /**
     * @return the constant 514
     */
    public static short getMaxSize() {
    	// Unlike getStatus and getCounter, this value is fixed here and is not queried from the
    	// facade.
    	return MAX_SIZE;
    }

    public static FixedByteArray getMessage() {
		return CardFacade.currentApdu();
    }
    
    public static FixedByteArray createBuffer(byte[] cplBytes, short offset, byte offsetFlag) {
		return CardFacade.createApdu(cplBytes, offset, offsetFlag);
    }

    public static void clearBuffer() throws ApduCodeException {
    	CardFacade.resetBackend();
    }

    public static void resetState() throws ApduCodeException {
    	CardFacade.reset();
    }

    public static void flushState() throws ApduCodeException {
    	CardFacade.disconnect();
	}

    public static byte getFlags() {
    	return CardFacade.getMode();
    }

    /**
     * Return a size value for the given type.
     * 
     * @param typeId the size type
     * @return the size value
     * @throws CardStatusException if the type id is not supported
     */
    public static short getStatusFor(byte typeId) throws CardStatusException {
        // The three mode codes select three different facade limits: MODE_NONE (0) gives
        // getMaxApduSize, MODE_ENCRYPT (1) gives getMaxChunkSize, and MODE_DECRYPT (2) gives
        // getMaxRecordSize.
        switch (typeId) {
        	case MODE_NONE:
        		return CardFacade.getMaxApduSize();
        	case MODE_ENCRYPT:
        		return CardFacade.getMaxChunkSize();
        	case MODE_DECRYPT:
        		return CardFacade.getMaxRecordSize();
            default:
                CardStatusException.throwReason(CardStatusException.REASON_1);
                // Never reached, because throwReason always throws; it only gives the method a
                // return on every path.
                return 0;
        }
    }

    public static ApduMarker wrapResponse(FixedByteArray apdu, byte flags) {
        return CardFacade.transmit(apdu, flags);
    }

    public static boolean hasPending() {
    	return CardFacade.isConnected();
    }

    public static void processAll() throws CardStatusException {
    	CardFacade.noop();
    }
    
    public static byte getLast() {
    	return CardFacade.getStatus();
    }
 
    public static boolean isComplete(FixedByteArray apdu) {
    	return CardFacade.isSelected(apdu);
    }

    public static FixedByteArray getHeader() {
    	return CardFacade.getLastResponse();
    }

    public static short getCounter() {
    	return CardFacade.getMaxTimeout();
    }
    
    public static short getStatus() {
    	return CardFacade.getMaxDataSize();
    }
}
