/*
 * Runs a two-step authenticated key exchange. generateAkeChallenge builds the single AKE command
 * APDU; the caller sends it and passes every response in order to akeAuthenticatedScript. That
 * method checks each response's status, turns the last one's data into a SecureChannel, and wraps
 * it with fixed AES-128 and SHA-256 selection in a SeosOfflineScript. Each step obtains a fresh
 * command from createAkeCommand built with the same keyset and dynamic-KEK flag.
 */
package com.assaabloy.seos.access;

import app.crypto.SecureChannel;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.auth.AsymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.commands.AuthenticatedKeyExchangeCommands;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.domain.SelectionResult;

import java.util.Arrays;
import java.util.List;

/**
 * Class for setting up secure communication with an Access application when the reader must authenticate
 * before the commands for configuring credentials can be securely transmitted.
 *
 * <p>The {@link #generateAkeChallenge} method is used first to generate the challenge command.
 * The {@link #akeAuthenticatedScript} method is then called with the full list of responses to
 * create the {@link SeosOfflineScript}.</p>
 */
public class AuthenticatedKeyExchange {

	private final AsymmetricAuthenticationKeyset asymmetricAuthenticationKeyset;
	private final boolean useDynamicKek;

	/**
	 * Construct AuthenticatedKeyExchange.
	 *
	 * @param asymmetricAuthenticationKeyset keyset used by the AKE command
	 * @param useDynamicKek whether the AKE command uses a dynamic KEK
	 */
	public AuthenticatedKeyExchange(final AsymmetricAuthenticationKeyset asymmetricAuthenticationKeyset,
									final boolean useDynamicKek) {
		this.asymmetricAuthenticationKeyset = asymmetricAuthenticationKeyset;
		this.useDynamicKek = useDynamicKek;
	}

	/**
	 * Generate the challenge command to send to the Access application.
	 *
	 * @return Challenge command to be transmitted to the Access application
	 */
	public List<ApduCommand> generateAkeChallenge() {
		// The command is built with a null SelectionResult and wrapped in a one-element list.
		return Arrays.asList(createAkeCommand().createCommand(null));
	}

	/**
	 * Called after the challenge command is sent to the Access application to complete the protocol and create
	 * a {@link SeosOfflineScript} to configure the Access application.
	 *
	 * @param responses A ordered list of all responses received from executing all the commands generated.
	 * @return SeosOfflineScript for configuring the Access application.
	 * @throws SessionException Thrown if APDU responses indicate that the configuration was not successful
	 */
	public SeosOfflineScript akeAuthenticatedScript(final List<ApduResult> responses)
		throws SessionException {
		// Validation comes first, so a failing status raises SessionException before any parsing.
		validateResponse(responses);

		// Only the last response's data is parsed; earlier entries are checked for status only.
		SecureChannel secureChannel =
			createAkeCommand().parseResponse(responses.get(responses.size() - 1).data());

		// Algorithms are fixed here, and the ADF OID and diversifier are left null.
		SelectionResult selectionResult = new SelectionResult(
			EncryptionAlgorithm.AES_128,
			HashAlgorithm.SHA_256,
			null,
			null);

		return new SeosOfflineScript(selectionResult, true, secureChannel);
	}

	private Command<SecureChannel> createAkeCommand() {
		return AuthenticatedKeyExchangeCommands.NoTerminalPrivacy
			.command(asymmetricAuthenticationKeyset, useDynamicKek);
	}

	private void validateResponse(final List<ApduResult> responses)
		throws SessionException {

		int i = 0;
		for (final ApduResult result : responses) {
			// Any status other than NO_ERROR stops the check: a failure in the first response is
			// reported as the SELECT_SEOS phase and any later one as AUTHENTICATION, so a bad
			// status at index 1 gives AUTHENTICATION.
			if (result.status() != StatusWord.NO_ERROR) {
				throw new SessionException(
					i == 0 ? SessionException.Phase.SELECT_SEOS :
						SessionException.Phase.AUTHENTICATION,
					"Session establishment failed with status word: " + result.status());
			}
			i++;
		}
	}
}
