/*
 * Subclass of ApduBaseException with four predefined codes; throwCode builds and throws one in a
 * single call.
 */
package app.crypto;

public class ApduCodeException extends ApduBaseException {
    public static final short CODE_1 = 1;
    public static final short CODE_2 = 2;
    public static final short CODE_3 = 3;
    public static final short CODE_4 = 4;

    public ApduCodeException(short code) {
        super(code);
    }

    public static void throwCode(short code)
            throws ApduCodeException {
        throw new ApduCodeException(code);
    }
}
