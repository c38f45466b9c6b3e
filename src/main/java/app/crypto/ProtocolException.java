/*
 * ApduBaseException subtype built from a short reason code; throwError creates and throws it.
 */
package app.crypto;

public class ProtocolException extends ApduBaseException {

    public ProtocolException(short reason) {
        super(reason);
    }

    public static void throwError(short st) throws ProtocolException {
        throw new ProtocolException(st);
    }

    public static final short ERROR_CLASS_NOT_SUPPORTED = 0x1;

}
