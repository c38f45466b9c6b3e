/*
 * Immutable set of options for opening a session: the selection to perform, the privacy and
 * authentication keysets, an optional static KEK pair and several flags. Instances come from the
 * Builder, whose build method derives whether secure messaging is required and checks that keyset
 * against it. The constructor rejects a missing privacy keyset or selection. The accessors are
 * read during selection and authentication, and reSelect reads isSecureMessagingDisabled.
 */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.AsymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.auth.AuthenticationKeyset;
import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

public class SessionParameters {

    /**
     * True when the builder's secure-messaging setting was given explicitly. The only builder
     * method that sets it is disableSecureMessaging, which sets it to false.
     */
    private final boolean secureMessagingDisabled;
    /**
     * The resolved requirement: explicit when set, otherwise whether an authentication keyset is
     * present.
     */
    private final boolean requireSecureMessaging;
    private final boolean useTestVectors;
    private final AuthenticationKeyset authenticationKeyset;
    private final boolean useDynamicKek;
    private final boolean terminalPrivacyDisabled;
    private final PrivacyKeyset privacyKeyset;
    private final Select select;
    private final SymmetricKeyPair kekKeyPair;

    /**
     * Package-private, so code outside the package must use the Builder. An
     * IllegalArgumentException is thrown before any field is assigned.
     */
    SessionParameters(boolean secureMessagingDisabled, boolean requireSecureMessaging, boolean useTestVectors,
                      Select select, AuthenticationKeyset authenticationKeyset,
                      boolean useDynamicKek,  boolean terminalPrivacyDisabled, PrivacyKeyset privacyKeyset,
                      SymmetricKeyPair kekKeyPair) {
        if (privacyKeyset == null) {
            throw new IllegalArgumentException("Privacy credential is required");
        }
        if (select == null) {
            throw new IllegalArgumentException("Select is required");
        }

        this.secureMessagingDisabled = secureMessagingDisabled;
        this.requireSecureMessaging = requireSecureMessaging;
        this.useTestVectors = useTestVectors;
        this.authenticationKeyset = authenticationKeyset;
        this.useDynamicKek = useDynamicKek;
        this.terminalPrivacyDisabled = terminalPrivacyDisabled;
        this.privacyKeyset = privacyKeyset;
        this.select = select;
        this.kekKeyPair = kekKeyPair;
    }

    boolean isRequireSecureMessaging() {
        return requireSecureMessaging;
    }

    boolean isSecureMessagingDisabled() {
        return secureMessagingDisabled;
    }

    boolean isUseTestVectors() {
        return useTestVectors;
    }

    Select getSelect() {
        return select;
    }

    AuthenticationKeyset getAuthenticationKeyset() {
        return authenticationKeyset;
    }

    /**
     * True only for an asymmetric keyset. SessionImpl negates this value when it chooses the
     * template type.
     */
    boolean isUseAkeAuthentication() {
        return authenticationKeyset != null && authenticationKeyset instanceof AsymmetricAuthenticationKeyset;
    }

    boolean isUseDynamicKek() {
        return useDynamicKek;
    }

    PrivacyKeyset getPrivacyKeyset() {
        return privacyKeyset;
    }

    public SymmetricKeyPair getKekKeyPair() {
        return kekKeyPair;
    }

    boolean isTerminalPrivacyDisabled() {
        return terminalPrivacyDisabled;
    }

    /**
     * Every setter returns this, so calls can be chained. Nothing is validated until build is
     * called.
     */
    public static class Builder {

        private AuthenticationKeyset authenticationKeyset;
        private PrivacyKeyset privacyKeyset;
        private Select select;

        private SymmetricKeyPair kekKeyPair;

        /**
         * Boxed so that null can mean not specified, letting build tell a default apart from an
         * explicit choice.
         */
        private Boolean requireSecureMessaging;
        private boolean disableTerminalPrivacy = false;
        private boolean useTestVectors = false;
        private boolean useDynamicKek= false;

        /**
         * Build the session parameters specified.
         * @return the constructed and validated session parameters.
         * @throws IllegalArgumentException if any required parameters are missing.
         */
        public SessionParameters build() {

            // By default secure messaging is enabled if authentication keyset is provided
            boolean specifiedRequireSecureMessaging = requireSecureMessaging != null;

            // Examples: with a keyset and no disable call, the result is secureMessagingDisabled
            // false and requireSecureMessaging true. With disableSecureMessaging called, it is
            // true and false. With no keyset and no disable call, it is false and false.
            Boolean effectiveRequireSecureMessaging = requireSecureMessaging;
            if (effectiveRequireSecureMessaging == null) {
                effectiveRequireSecureMessaging = authenticationKeyset != null;
            }
            else if (effectiveRequireSecureMessaging && authenticationKeyset == null){
                throw new IllegalArgumentException(
                        "Secure messaging requires an authentication credential");
            }

            return new SessionParameters(
                        specifiedRequireSecureMessaging,
                        effectiveRequireSecureMessaging,
                        useTestVectors, select,
                        authenticationKeyset,
                        useDynamicKek,
                        disableTerminalPrivacy,
                        privacyKeyset,
                        kekKeyPair);
        }

        /**
         * The selection to perform.
         */
        public Builder setSelection(Select select) {
            this.select = select;
            return this;
        }

        public Builder setPrivacyKeyset(PrivacyKeyset privacyKeyset) {
            this.privacyKeyset = privacyKeyset;
            return this;
        }

        public Builder setAuthenticationKeyset(AuthenticationKeyset authenticationKeyset) {
            this.authenticationKeyset = authenticationKeyset;
            return this;
        }

        /**
         * Disable terminal privacy.
         */
        public Builder disableTerminalPrivacy() {
            disableTerminalPrivacy = true;
            return this;
        }

        /**
         * Both keys are wrapped into one pair, and a later call replaces the earlier pair.
         */
        public Builder setStaticKeyEncryptionKey(SymmetricKey encryptionKey, SymmetricKey macKey) {
            this.kekKeyPair = new SymmetricKeyPair(encryptionKey, macKey);
            return this;
        }

        /**
         * Setting false marks the choice as explicit, which build records as secure messaging
         * disabled.
         */
        public Builder disableSecureMessaging() {
            requireSecureMessaging = false;
            return this;
        }

        public Builder enableTestVectors() {
            useTestVectors = true;
            return this;
        }
    }
}
