package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.BitOperation;

import java.util.Arrays;

/**
 * Flags of a shared secret key set.
 */
public class SharedSecretKeysetFlags extends KeysetFlags {

    SharedSecretKeysetFlags(byte[] flags) {
        super(flags);
    }

    static SharedSecretKeysetFlags fromKeysetData(byte[] keysetData) {
        int flagsLength = BitOperation.isBitSet(keysetData[0], TWO_OCTET_FLAGS_BIT) ? 2 : 1;
        return new SharedSecretKeysetFlags(Arrays.copyOf(keysetData, flagsLength));
    }
}
