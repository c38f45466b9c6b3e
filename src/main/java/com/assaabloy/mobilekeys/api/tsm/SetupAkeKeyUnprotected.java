package com.assaabloy.mobilekeys.api.tsm;

import app.crypto.AkeKey;

import com.assaabloy.seos.access.internal.util.HexUtils;

/**
 * Protection-less AKE key implementation that wraps a plain byte array.
 */
public final class SetupAkeKeyUnprotected extends SetupAkeKey {

    public SetupAkeKeyUnprotected(byte[] keyData) {
        super(keyData, AkeKey.Protection.UNPROTECTED);
    }

    public SetupAkeKeyUnprotected(String keyHex) {
        this(HexUtils.toBytes(keyHex));
    }
}
