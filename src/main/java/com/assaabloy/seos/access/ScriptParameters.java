/*
 * Holds the settings for generating an Access application script, built through Builder. The
 * constructor enforces a privacy keyset and a non-EMPTY Select, while diversifier and card
 * algorithms are checked only when selectionResult() is called, so a parameter set can exist
 * without them. Builder.build derives the secure-messaging requirement from whether a symmetric
 * authentication keyset was supplied, unless that requirement was set explicitly.
 */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.auth.SymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.Diversifier;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * Class with parameters to control generation of an Access application script. The class uses the
 * builder pattern to set/update individual parameters.
 *
 * <p>Required information is:</p>
 *
 * <ul>
 *     <li>Selection: The card profile to use, for example a specific ADF</li>
 *     <li>Privacy credential: The privacy keyset</li>
 *     <li>Diversifier: An identifier used in KDF operations</li>
 * </ul>
 *
 * <p>Additionally these field may be set:</p>
 *
 * <ul>
 *     <li>Counter: Used together with symmetric authentication.</li>
 *     <li>Symmetric authentication: If provided this parameter will be used to set up secure messaging
 *     for the commands in the generated script.</li>
 * </ul>
 */
public class ScriptParameters {

	private final boolean selectApplet;
	private final boolean requireSecureMessaging;
	private final boolean secureMessagingDisabled;
	private final boolean useTestVectors;
	/**
	 * Always non-null once constructed.
	 */
	private final PrivacyKeyset privacyKeyset;
	/**
	 * Non-null and never of type EMPTY; its adfOid feeds selectionResult().
	 */
	private final Select select;
	/**
	 * May be null; in Builder its presence decides the default for requireSecureMessaging.
	 */
	private final SymmetricAuthenticationKeyset symmetricAuthenticationKeyset;
	private final Diversifier diversifier;
	private final EncryptionAlgorithm encryptionAlgorithm;
	private final HashAlgorithm hashAlgorithm;
	/**
	 * Builder leaves this at 0 unless setAuthenticationKeyset is called.
	 */
	private final int counter;
	/**
	 * Null unless Builder.setStaticKeyEncryptionKey was called.
	 */
	private final SymmetricKeyPair kekKeyPair;

	ScriptParameters(final boolean selectApplet,
					 final Diversifier diversifier,
					 final EncryptionAlgorithm encryptionAlgorithm,
					 final HashAlgorithm hashAlgorithm,
					 final boolean secureMessagingDisabled,
					 final boolean requireSecureMessaging,
					 final boolean useTestVectors,
					 final Select select,
					 final PrivacyKeyset privacyKeyset,
					 SymmetricAuthenticationKeyset symmetricAuthenticationKeyset,
					 final int counter,
					 final SymmetricKeyPair kekKeyPair) {

		// Checks run in this order, so when both the privacy keyset and Select are missing only
		// the privacy error is reported.
		if (privacyKeyset == null) {
			throw new IllegalArgumentException("Privacy credential is required");
		} else if (select == null) {
			throw new IllegalArgumentException("Select is required");
		} else if (select.type() == Select.Type.EMPTY) {
			throw new IllegalArgumentException("Select EMPTY not supported for offline scripts");
		}

		this.diversifier = diversifier;
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.hashAlgorithm = hashAlgorithm;
		this.secureMessagingDisabled = secureMessagingDisabled;
		this.requireSecureMessaging = requireSecureMessaging;
		this.useTestVectors = useTestVectors;
		this.symmetricAuthenticationKeyset = symmetricAuthenticationKeyset;
		this.counter = counter;
		this.privacyKeyset = privacyKeyset;
		this.select = select;
		this.selectApplet = selectApplet;
		this.kekKeyPair = kekKeyPair;
	}

	/**
	 *
	 * @return object with card selection and algorithm parameters
	 */
	SelectionResult selectionResult() {
		// These are checked here rather than in the constructor, so a missing value surfaces as
		// IllegalStateException when this method is called, not when the parameters are built.
		if (this.diversifier == null) {
			throw new IllegalStateException("Diversifier is required");
		} else if (this.encryptionAlgorithm == null) {
			throw new IllegalStateException("Encryption algorithm is required");
		} else  if (this.hashAlgorithm == null) {
			throw new IllegalStateException("Hash algorithm is required");
		}

		// The ADF OID comes from the Select given at construction.
		return new SelectionResult(
			this.encryptionAlgorithm, this.hashAlgorithm, select.adfOid(), this.diversifier);
	}

	/**
	 *
	 * @return true if the first command generated should be the SELECT APPLET command
	 */
	boolean isSelectApplet() {
		return selectApplet;
	}

	/**
	 *
	 * @return true if secure messaging MUST be used for the commands
	 */
	boolean isRequireSecureMessaging() {
		return requireSecureMessaging;
	}

	/**
	 *
	 * @return true if secure messaging should not be used for any of the commands
	 */
	boolean isSecureMessagingDisabled() {
		return secureMessagingDisabled;
	}

	/**
	 *
	 * @return true if the script generation should use the preconfigured test vectors
	 */
	boolean isUseTestVectors() {
		return useTestVectors;
	}

	Select getSelect() {
		return select;
	}

	SymmetricAuthenticationKeyset getSymmetricAuthenticationKeyset() {
		return symmetricAuthenticationKeyset;
	}

	PrivacyKeyset getPrivacyKeyset() {
		return privacyKeyset;
	}

	int getCounter() {
		return counter;
	}

	public SymmetricKeyPair kekKeyPair() {
		return kekKeyPair;
	}

	/**
	 * Builder for creating ScriptParameters with default values
	 */
	public static class Builder {

		private SymmetricAuthenticationKeyset symmetricAuthenticationKeyset;
		private Select select;
		private PrivacyKeyset privacyKeyset;
		private Diversifier diversifier;
		private EncryptionAlgorithm encryptionAlgorithm;
		private HashAlgorithm hashAlgorithm;
		private int counter;
		/**
		 * Boxed so that null can mean not set; build then derives the value from whether a
		 * symmetric keyset is present.
		 */
		private Boolean requireSecureMessaging;
		private boolean useTestVectors = false;
		/**
		 * SELECT APPLET is included by default; excludeSelectAppletCommand turns it off.
		 */
		private boolean selectApplet = true;
		private SymmetricKeyPair kekKeyPair;

		/**
		 * Build parameter set
		 *
		 * @return the parameter set
		 */
		public ScriptParameters build() {
			boolean originallyExplicitSetting = requireSecureMessaging != null;
			boolean requireSecure = originallyExplicitSetting && requireSecureMessaging;
			// An unset requirement follows the keyset: with a keyset secure messaging becomes
			// required, and without one it does not. An explicit true without a keyset is
			// rejected, while an explicit false from disableSecureMessaging is kept even when a
			// keyset is present.
			if (this.requireSecureMessaging == null) {
				requireSecure = symmetricAuthenticationKeyset != null;
			} else if (this.requireSecureMessaging && symmetricAuthenticationKeyset == null) {
				throw new IllegalArgumentException(
						"Secure messaging requires an authentication credential");
			}

			// Arguments follow the constructor's parameter order, which differs from the field
			// order; the constructor then validates the privacy keyset and Select.
			return new ScriptParameters(
				selectApplet,
				diversifier,
				encryptionAlgorithm,
				hashAlgorithm,
				originallyExplicitSetting, 
				requireSecure,
				useTestVectors,
				select,
				privacyKeyset,
				symmetricAuthenticationKeyset,
				counter,
				kekKeyPair);
		}

		/**
		 * @param select Select command with card EF or ADF to select
		 */
		public Builder setSelection(final Select select) {
			this.select = select;
			return this;
		}

		/**
		 * @param privacyKeyset Privacy credential for privacy negotiation
		 */
		public Builder setPrivacyKeyset(final PrivacyKeyset privacyKeyset) {
			this.privacyKeyset = privacyKeyset;
			return this;
		}

		/**
		 * @param authenticationKeyset Symmetric authentication credentials for setting up
		 *                                                secure messaging
		 * @param counter counter used with the authentication credentials
		 */
		public Builder setAuthenticationKeyset(final SymmetricAuthenticationKeyset authenticationKeyset, final int counter) {
			// The keyset and its counter are always set together; calling again replaces both.
			this.symmetricAuthenticationKeyset = authenticationKeyset;
			this.counter = counter;
			return this;
		}

		/**
		 * Don't use secure messaging regardless of credentials provided.
		 */
		public Builder disableSecureMessaging() {
			// An explicit false, which makes build skip deriving the requirement from the keyset.
			this.requireSecureMessaging = Boolean.FALSE;
			return this;
		}

		/**
		 * Use the preconfigured test vectors for script generation.
		 */
		public Builder enableTestVectors() {
			this.useTestVectors = true;
			return this;
		}

		/**
		 * @param diversifier Diversifier used when generating keys during KDF operations.
		 */
		public Builder setDiversifier(final Diversifier diversifier) {
			this.diversifier = diversifier;
			return this;
		}

		/**
		 * @param encryptionAlgorithm used by the card for all cryptographic operations
		 * @param hashAlgorithm used by the card for all hash operations
		 */
		public Builder setCardAlgorithms(
			final EncryptionAlgorithm encryptionAlgorithm, final HashAlgorithm hashAlgorithm) {
			// Both algorithms are stored together; leaving either null makes selectionResult()
			// throw later.
			this.encryptionAlgorithm = encryptionAlgorithm;
			this.hashAlgorithm = hashAlgorithm;
			return this;
		}

		/**
		 * Use a static Key Encryption key pair.
		 * @param symmetricKey first key of the KEK pair
		 * @param decryptionKey second key of the KEK pair
		 */
		public Builder setStaticKeyEncryptionKey(
			final SymmetricKey symmetricKey, final SymmetricKey decryptionKey) {
			// The two keys are paired in the given order; without this call kekKeyPair() returns
			// null.
			this.kekKeyPair = new SymmetricKeyPair(symmetricKey, decryptionKey);
			return this;
		}

		/**
		 * Set to exclude SELECT APPLET command
		 */
		public Builder excludeSelectAppletCommand() {
			this.selectApplet = false;
			return this;
		}
	}
}
