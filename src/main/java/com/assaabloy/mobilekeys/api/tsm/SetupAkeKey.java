package com.assaabloy.mobilekeys.api.tsm;

import app.crypto.AkeKey;
import app.crypto.AkeKeyBase;

import com.assaabloy.seos.access.internal.util.HexUtils;

/**
 * AKE setup key, built from raw bytes or a hex string.
 */
public abstract class SetupAkeKey extends AkeKeyBase {
    SetupAkeKey(byte[] keyData, AkeKey.Protection protection) {
        super(keyData, protection);
    }

    SetupAkeKey(String keyHex, AkeKey.Protection protection) {
        this(HexUtils.toBytes(keyHex), protection);
    }
}
