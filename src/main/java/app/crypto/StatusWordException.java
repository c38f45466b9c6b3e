/*
 * ApduBaseException subtype that carries a short status code and defines five named codes,
 * numbered 1 to 5.
 */
package app.crypto;

public class StatusWordException extends ApduBaseException {

    public static final short STATUS_ILLEGAL_VALUE = 0x1;
    public static final short STATUS_UNINITIALIZED_KEY = 0x2;
    public static final short STATUS_NO_SUCH_ALGORITHM = 0x3;
    public static final short STATUS_INVALID_INIT = 0x4;
    public static final short STATUS_ILLEGAL_USE = 0x5;

    public StatusWordException(short statusWord) {
        super(statusWord);
    }

    /**
     * Throws a StatusWordException with the specified reason.
     */
    public static void throwStatus(short statusWord) {
        // This compiles without a throws clause, so ApduBaseException must be unchecked.
        throw new StatusWordException(statusWord);
    }
}
