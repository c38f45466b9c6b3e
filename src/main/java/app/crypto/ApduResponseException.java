/*
 * Subclass of ApduBaseException with seven named codes, four small ones and three from 170 to 172;
 * throwResponse creates and throws one.
 */
package app.crypto;

public class ApduResponseException extends ApduBaseException {
    public static final short CODE_ONE = 1;
    public static final short CODE_TWO = 2;
    public static final short CODE_THREE = 3;
    public static final short CODE_FOUR = 4;
    public static final short CODE_170 = 170;
    public static final short CODE_171 = 171;
    public static final short CODE_172 = 172;

    public ApduResponseException(short code) {
        super(code);
    }

    public static void throwResponse(short code)
            throws ApduResponseException {
        throw new ApduResponseException(code);
    }
}
