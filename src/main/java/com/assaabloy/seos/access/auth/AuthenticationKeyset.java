package com.assaabloy.seos.access.auth;

/**
 * Keys used for mutual authentication with a SEOS.
 */
public interface AuthenticationKeyset {

    byte keyReference();

    /**
     * @return true if the key reference denotes a global key.
     */
    boolean isGlobalKeyReference();
}
