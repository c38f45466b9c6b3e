package app.crypto;

/**
 * A status exception carrying a reason code.
 */
public class BlockLengthException extends ApduStatusException2 {

    /**
     * Creates a new instance with reason <code>0</code>.
     */
    public BlockLengthException() {
        this((short) 0);
    }

    /**
     * Creates a new instance.
     * 
     * @param reason     the reason code
     */
    public BlockLengthException(short reason) {
        super(reason);
    }

    /**
     * Throws an exception with the given reason.
     * 
     * @param reason the reason code
     * @throws BlockLengthException always
     */
    public static void throwLength(short reason) throws BlockLengthException {
        throw new BlockLengthException(reason);
    }
}
