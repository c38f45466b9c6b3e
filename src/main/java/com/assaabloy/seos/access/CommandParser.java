/*
 * Turns one Command into the APDUs that are actually sent: the primary APDU plus any extras from a
 * MultiApduCommand, each optionally wrapped by the secure channel and then split into chained
 * APDUs of at most 255 data bytes. Secure messaging applies only when it is enabled, a channel
 * exists and the command supports it.
 */
package com.assaabloy.seos.access;

import app.crypto.TagList;
import app.crypto.SecureChannel;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.MultiApduCommand;
import com.assaabloy.seos.access.domain.SelectionResult;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser used to generate APDU commands from a command, applying secure messaging
 * and command chaining if needed.
 *
 * @param <T> result type of the parsed command
 */
class CommandParser <T> {

	private final static Logger LOGGER = LoggerFactory.getLogger(CommandParser.class);

	/**
	 * Method used to generate the APDU commands from a Command.
	 *
	 * @param command Command or MultiApduCommand creating the commands
	 * @param selectionResult Used to select the ACS
	 * @param sessionCrypto Secure channel used to secure the commands
	 * @param isEnabled whether secure messaging may be used
	 * @return List of APDU command(s) to be made
	 */
	List<ApduCommand> chainAndSecureCommand(
			final Command<T> command,
			final SelectionResult selectionResult,
			final SecureChannel sessionCrypto,
			final boolean isEnabled) {

		List<ApduCommand> commands = new ArrayList<ApduCommand>();
		// The primary command always comes first, followed by any additional commands, which sets
		// the send order.
		commands.add(command.createCommand(selectionResult));

		List<ApduCommand> preparedCommands = new ArrayList<ApduCommand>();

		if (command instanceof MultiApduCommand) {
			MultiApduCommand multiApduCommand = (MultiApduCommand) command;
			commands.addAll(multiApduCommand.createAdditionalCommands(selectionResult));
		}

		for (ApduCommand apduCommand : commands) {
			byte[] data;

			if (useSecureMessaging(isEnabled, sessionCrypto, command)) {
				// The header is copied without data, and the channel produces the secured payload
				// from the plain data and Le; the secured bytes then take the place of the data.
				TagList secured = sessionCrypto.transmit(
						apduCommand.copyWithoutData(true, false),
						apduCommand.getData(),
						apduCommand.getLe());

				LOGGER.debug("Secure messaging command: {}", secured);
				data = secured.toBytes();
			} else {
				data = apduCommand.getData();
			}

			if (data.length > 0) {
				final ByteArrayInputStream dataStream = new ByteArrayInputStream(data);

				// split the data into chunks of at most 255 bytes
				while (dataStream.available() > 0) {

					// Each chunk holds at most 255 bytes; 600 bytes of data gives chunks of 255,
					// 255 and 90.
					final byte[] payload = new byte[Math.min(255, dataStream.available())];
					dataStream.read(payload, 0, payload.length);

					// The second flag is true while bytes remain, so every chunk except the last
					// is marked as chained; in the 600-byte case the first two are.
					final ApduCommand chained = apduCommand.copyWithoutData(
							useSecureMessaging(isEnabled, sessionCrypto, command), dataStream.available() > 0);
					chained.setData(payload);
					preparedCommands.add(chained);
				}

				if (preparedCommands.size() > 1) {
					LOGGER.debug("Creating {} chained C-APDUs to send {} bytes data",
							preparedCommands.size(), data.length);
				}
			} else {
				// When there are no bytes to send, the original command is added as is.
				preparedCommands.add(apduCommand);
			}
		}

		return preparedCommands;
	}

	private boolean useSecureMessaging(
			boolean isEnabled, SecureChannel sessionCrypto, Command command) {
		return isEnabled && sessionCrypto != null && command.supportsSecureMessaging();
	}
}
