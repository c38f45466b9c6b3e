package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * Symmetric keys for mutual authentication, possibly diversified for the selected ADF.
 */
public interface SymmetricAuthenticationKeyset extends AuthenticationKeyset {

    SymmetricKeyPair authenticationKeys(SelectionResult selectionResult);
}
