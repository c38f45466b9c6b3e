package app.crypto;

/**
 * The readback server refused a readback request.
 */
public class ReadbackException extends SeosException2 {

    public ReadbackException(String message) {
        super(message);
    }
}
