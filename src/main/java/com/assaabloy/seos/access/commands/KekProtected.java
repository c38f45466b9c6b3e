package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

/**
 * A command whose data is protected with the key encryption keys of the session.
 */
public interface KekProtected {

    void protect(SymmetricKeyPair keyPair);
}
