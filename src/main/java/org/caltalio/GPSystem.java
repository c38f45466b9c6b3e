/*
 * Static-only holder whose getSecureChannel passes status 0x6A81 to
 * ApduStatusException.throwStatus instead of building a channel.
 */
package org.caltalio;

import app.crypto.ApduStatusException;

public final class GPSystem {
    private GPSystem() {}

    public static SecureChannel getSecureChannel() {
        //TODO: stub
        ApduStatusException.throwStatus((short) 0x6A81);
        return null;
    }
}
