package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKeys;

/**
 * Gives access to the {@link MobileKeys} instance.
 */
public interface MobileKeysFactory {

    MobileKeys getMobileKeys();
}
