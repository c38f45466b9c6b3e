package app.crypto;

public class StatusWordException extends ApduBaseException {

    public static final short STATUS_BAD_LENGTH = 0x1;
    public static final short STATUS_BAD_STATE = 0x2;
    public static final short STATUS_BAD_PARAM = 0x3;
    public static final short STATUS_UNSUPPORTED = 0x4;
    public static final short STATUS_OVERFLOW = 0x5;

    public StatusWordException(short statusWord) {
        super(statusWord);
    }

    /**
     * Throws a StatusWordException with the specified reason.
     */
    public static void throwStatus(short statusWord) {
        throw new StatusWordException(statusWord);
    }
}
