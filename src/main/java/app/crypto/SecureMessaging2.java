/*
 * Neither block operation is supported: each throws a status exception with the
 * function-not-supported code instead of processing data.
 */
package app.crypto;

public class SecureMessaging2 {

    public short processBlock(byte[] input, short inputOffset, byte[] output, short outputOffset, short length, short keyOffset, short keyLength, short mode) {
        ApduStatusException.throwStatus(CipherConstants.SW_FUNC_NOT_SUPPORTED);
        // This line is never reached; it exists only because the method declares a short result.
        return (short) 0;
    }

    public void updateBlock(byte[] input, short inputOffset, short inputLength, byte[] output, short outputOffset, short keyOffset, short keyLength, short mode) {
        ApduStatusException.throwStatus(CipherConstants.SW_FUNC_NOT_SUPPORTED);
    }
}
