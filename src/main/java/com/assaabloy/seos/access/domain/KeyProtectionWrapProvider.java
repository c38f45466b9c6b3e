package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.SymmetricKey;

/**
 * Protects the keys of an ADF when it is serialized to an {@link AdfDto}.
 */
public interface KeyProtectionWrapProvider {

    AdfKeysetProtectedKey protect(SymmetricKey symmetricKey);
}
