package app.crypto;

/**
 * A status exception carrying a reason code.
 */
public class CardStatusException extends ApduBaseException {

    public static final short REASON_1 = 1;

    public static final short REASON_2 = 2;

    public static final short REASON_3 = 3;

    public static final short REASON_4 = 4;
    
    public static final short REASON_5 = 5;
    
    public static final short REASON_6 = 6;
    
    /**
     * Creates a new instance.
     *
     * @param reason     the reason code
     */
    public CardStatusException(short reason) {
        super(reason);
    }

    /**
     * Throws an exception with the given reason.
     * 
     * @param reason the reason code
     * @throws CardStatusException always
     */
    public static void throwReason(short reason) throws CardStatusException {
        throw new CardStatusException(reason);
    }
}
