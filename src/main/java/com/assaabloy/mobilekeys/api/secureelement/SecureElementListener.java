package com.assaabloy.mobilekeys.api.secureelement;

/**
 * Notified when the contents of the secure element change.
 */
public interface SecureElementListener {

    void onSecureElementChange();
}
