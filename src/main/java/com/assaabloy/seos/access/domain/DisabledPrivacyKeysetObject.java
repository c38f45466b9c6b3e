/*
 * Privacy keyset with privacy switched off: it passes two zero-filled 16-byte keys to
 * PlainPrivacyKeysetObject and rejects flags that have privacy enabled.
 */
package com.assaabloy.seos.access.domain;

public final class DisabledPrivacyKeysetObject extends PlainPrivacyKeysetObject {
    public DisabledPrivacyKeysetObject(KeyNumber keyNumber, PrivacyKeysetFlags keysetFlags) {
        super(keyNumber, keysetFlags, new byte[16], new byte[16]);
        if (keysetFlags.isPrivacyEnabled()) {
            throw new IllegalArgumentException("Disabled privacy key used with keyFlags where privacy is not disabled");
        }
    }
}
