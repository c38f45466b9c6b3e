package app.crypto;

public  class ResponseFactory {
    /**
     * Always reports status 0x6A81; no instance is created.
     */
    public static SecureMessaging2 resolveError(byte mode, Object source, short flags) {
        ApduStatusException.throwStatus(CipherConstants.SW_FUNC_NOT_SUPPORTED);
        return null;
    }
}
