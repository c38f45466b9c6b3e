package com.assaabloy.mobilekeys.api.hce;

/**
 * Configure NFC settings.
 * @see NfcParameters
 */
public class NfcConfiguration implements NfcParameters {
    private final boolean attemptNfcWithScreenOff;
    private final int timeout;

    NfcConfiguration(boolean attemptNfcWithScreenOff, int timeout) {
        this.attemptNfcWithScreenOff = attemptNfcWithScreenOff;
        this.timeout = timeout;
    }

    /**
     * Whether to attempt NFC also while the screen is off.
     *
     * @return screen off capability
     */
    @Override
    public boolean attemptNfcWithScreenOff() {
        return attemptNfcWithScreenOff;
    }

    /**
     * Returns the HCE timeout, in milliseconds.
     * @return the timeout
     */
    @Override
    public int timeout() {
        return timeout;
    }

    /**
     * Use a builder to simplify the construction of an NfcConfiguration object.
     */
    public static class Builder {
        private boolean attemptNfcWithScreenOff = false;
        private int timeout = 500;

        /**
         * Whether to attempt NFC also while the screen is off.
         *
         * @param attemptNfcWithScreenOff    true to allow credential presentation when the device
         *                                   screen is off (disabled by default)
         * @return this builder
         */
        public Builder unsafe_setAttemptNfcWithScreenOff(boolean attemptNfcWithScreenOff) {
            this.attemptNfcWithScreenOff = attemptNfcWithScreenOff;

            return this;
        }

        /**
         * Sets the HCE timeout, in milliseconds.
         * @param timeout the timeout
         * @return this builder
         */
        public Builder setTimeout(int timeout) {
            this.timeout = timeout;

            return this;
        }

        /**
         * Builds the NFC parameters.
         *
         * @return NFC settings object
         */
        public NfcConfiguration build() {
            return new NfcConfiguration(attemptNfcWithScreenOff, timeout);
        }
    }
}
