/*
 * Subclass of ApduBaseException with no predefined codes; throwStatus creates and throws one for
 * any code.
 */
package app.crypto;

public class ApduStatusException extends ApduBaseException {

    public ApduStatusException(short code) {
        super(code);
    }

    public static void throwStatus(short code)
            throws ApduStatusException {
        throw new ApduStatusException(code);
    }
}
