/*
 * Declares a secure-channel type whose three byte flags all equal zero and whose four methods each
 * pass status 0x6A81 to ApduStatusException.throwStatus before returning anything.
 */
package org.caltalio;

import app.crypto.ApduBuffer;
import app.crypto.ApduStatusException;

public class SecureChannel {
    /**
     * All three flags share the value zero, so masking or comparing against them cannot tell them
     * apart.
     */
    public static final byte AUTHENTICATED = (byte) 0x00; /* stub */
    public static final byte C_MAC = (byte) 0x00; /* stub */
    public static final byte C_DECRYPTION = (byte) 0x00; /* stub */

    public int getSecurityLevel() {
        //TODO: stub
        ApduStatusException.throwStatus((short) 0x6A81);
        return 0;
    }

    public byte unwrap(byte[] invars, short s, short s2) {
        //TODO: stub
        ApduStatusException.throwStatus((short) 0x6A81);
        return 0;
    }

    public short decryptData(byte[] invars, short s, short s2) {
        //TODO: stub
        ApduStatusException.throwStatus((short) 0x6A81);
        return 0;
    }

    public short processSecurity(ApduBuffer pbuf) {
        //TODO: stub
        ApduStatusException.throwStatus((short) 0x6A81);
        return 0;
    }
}
