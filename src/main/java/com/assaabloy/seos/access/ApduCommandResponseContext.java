/*
 * Wraps CommandParser with a fixed secure channel and reassembles the responses to the APDUs it
 * produces. Callers send each prepared APDU and feed every response to appendAndDecryptResponse.
 * Data accumulates in readBuffer across calls until a response arrives for a non-chained command
 * without a more-data status; only then is it decrypted, if secure messaging was used, and the
 * buffer cleared.
 */
package com.assaabloy.seos.access;

import app.crypto.SecureChannel;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to build APDU commands from Command objects and append partial APDU responses.
 */
class ApduCommandResponseContext extends CommandParser<byte[]> {

	private final static Logger LOGGER = LoggerFactory.getLogger(ApduCommandResponseContext.class);

	private final SecureChannel sessionCrypto;
	/**
	 * Response bytes from successive calls accumulate here and are cleared only when a FULL result
	 * is built.
	 */
	private ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();

	ApduCommandResponseContext(final SecureChannel sessionCrypto) {
		this.sessionCrypto = sessionCrypto;
	}

	/**
	 * Create APDU commands from Command object
	 * @param command to create APDU commands from
	 *
	 * @return A list of APDU commands that includes secure messaging if enabled. If a command
	 * has more data than what can be sent in one command, the command chaining mechanism is used
	 * to create multiple APDU commands
	 */
	List<ApduCommand> chainAndSecureCommand(
		final Command command,
		final SelectionResult selectionResult,
		final boolean useSecureMessaging) {

		return super.chainAndSecureCommand(command, selectionResult, sessionCrypto, useSecureMessaging);
	}

	/**
	 * Decrypt an APDU response and store it in a buffer until a complete response has been received
	 * @param apduCommand Command that was used to produce the apduResult
	 * @param apduResult response to add
	 *
	 * @return Decrypted result data with status word. The returned result will be a complete result if
	 * there has been no more data available when called. If more data is available and has not yet been
	 * retrieved via a GET RESPONSE command, the returned result will be a partial result.
	 */
	PartialCommandResult<byte[]> appendAndDecryptResponse(
		final ApduCommand apduCommand, final ApduResult apduResult) {
		
		if (apduResult.hasData()) {
			readBuffer.write(apduResult.data(), 0, apduResult.data().length);
		}
		
		// The buffer is kept, so data from the next response is appended to what is already held.
		if (apduResult.isMoreDataStatus()) {			
			// Add status-only command result and let client poll again for incoming data
			return new PartialCommandResult<byte[]>(
				new CommandResult<byte[]>(apduResult.status()), 
				PartialCommandResult.State.PARTIAL_RESPONSE);
		}

		// Chained commands report only their status; any data received stays buffered.
		if (apduCommand.isChained()) {
			return new PartialCommandResult<byte[]>(
			    new CommandResult<byte[]>(apduResult.status()), 
				PartialCommandResult.State.PARTIAL_COMMAND);
		}

		// A secured response must carry a body to decrypt, so an empty buffer at this point fails
		// rather than yielding an empty result; an error status without a body is only reported.
		if (apduCommand.usesSecureMessaging() && readBuffer.size() == 0) {
			if (apduResult.isErrorStatus()) {
				return new PartialCommandResult<byte[]>(
					new CommandResult<byte[]>(apduResult.status()),
					PartialCommandResult.State.FULL);
			}
			throw new SeosException("Secure messaging response body missing");
		}
		
		byte[] decrypted = apduCommand.usesSecureMessaging() ?
		    SecureResponseUtil.parseSecureData(
				sessionCrypto, readBuffer.toByteArray(), apduResult.status(), LOGGER) :
			readBuffer.toByteArray();

		// Reset after the data is taken so the next command starts with an empty buffer.
		readBuffer.reset();

		// An empty body is reported as null data rather than a zero-length array.
		return new PartialCommandResult<byte[]>(
			new CommandResult<byte[]>(apduResult.status(), decrypted.length == 0 ? null : decrypted),
				PartialCommandResult.State.FULL);
		
	}	
}
