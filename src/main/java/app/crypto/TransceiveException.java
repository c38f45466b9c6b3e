package app.crypto;

/**
 * Thrown when an APDU can not be exchanged with the reader session.
 */
public class TransceiveException extends RuntimeException {

    public TransceiveException(String message) {
        super(message);
    }
}
