package com.assaabloy.seos.access.grapefruit;

/**
 * Re-wraps a protected key of an ADF for a script.
 */
public interface KeyReWrapper {

    byte[] reWrap(byte[] keyData);
}
