package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ArrayUtils;

/**
 * A key of an ADF key set, protected by a {@link KeyProtectionWrapProvider}.
 */
public class AdfKeysetProtectedKey {

    private byte[] protectedData;
    private String protectionType;

    public AdfKeysetProtectedKey(byte[] protectedData, String protectionType) {
        this.protectedData = ArrayUtils.copy(protectedData);
        this.protectionType = protectionType;
    }

    public byte[] getProtectedData() {
        return ArrayUtils.copy(protectedData);
    }

    public String getProtectionType() {
        return protectionType;
    }
}
