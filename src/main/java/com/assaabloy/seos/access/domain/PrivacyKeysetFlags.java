package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.BitOperation;

import java.util.Arrays;

/**
 * Flags used to configure operations to be run on a Privacy Keyset Object.
 */
public class PrivacyKeysetFlags extends KeysetFlags {

    private static final int PRIVACY_ENABLED_BIT = 7;

    PrivacyKeysetFlags(byte[] flags) {
        super(flags);
    }

    /**
     * Check if Privacy is enabled.
     */
    public boolean isPrivacyEnabled() {
        return BitOperation.isBitSet(flags[0], PRIVACY_ENABLED_BIT);
    }

    /**
     * Create instance from decoded key descriptor
     * @param keysetData The keyset object data
     * @return The keyset flags parsed from the given keyset data
     */
    static PrivacyKeysetFlags fromKeysetData(byte[] keysetData) {
        return new PrivacyKeysetFlags(Arrays.copyOf(keysetData, 1));
    }

    /**
     * Builder for creating Privacy Keyset Flags.
     */
    public static class Builder extends KeysetFlags.Builder<Builder> {
        private boolean privacyEnabled = true;

        /**
         * Disables the privacy functionality.
         *
         * @return this
         */
        public Builder withPrivacyDisabled() {
            privacyEnabled = false;
            return this;
        }

        /**
         * Build the flags
         *
         * @return the new PrivacyFlags
         */
        public PrivacyKeysetFlags build() {
            int flags = commonFlags(KeysetFlags.KeyType.PRIVACY_KEY);
            flags = BitOperation.setBit(flags, PRIVACY_ENABLED_BIT, privacyEnabled);
            return new PrivacyKeysetFlags(new byte[]{BitOperation.asByte(flags)});
        }
    }

}
