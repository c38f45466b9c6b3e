package com.assaabloy.mobilekeys.api;

/**
 * Notified when the set of mobile keys may have changed.
 */
public interface MobileKeysListener {

    void onMobileKeysChanged(int reason);
}
