package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.SymmetricKey;

/**
 * Recovers the keys of an ADF when it is read from an {@link AdfDto}.
 */
public interface KeyProtectionUnwrapProvider {

    SymmetricKey unwrap(AdfKeysetProtectedKey protectedKey);
}
