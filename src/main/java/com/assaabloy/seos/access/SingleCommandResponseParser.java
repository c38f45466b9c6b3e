/*
 * Handles a single command at a time. chainAndSecureCommand splits and secures the command through
 * CommandParser and records how many APDUs were produced. appendAndDecryptResponse then receives
 * the responses one by one, collects their data, and counts down each response with a valid
 * status. When the count reaches zero, the collected bytes are decrypted if needed and parsed into
 * the command's result. chainAndSecureCommand must be called first, because the other method
 * throws until it has been.
 */
package com.assaabloy.seos.access;

import app.crypto.SecureChannel;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chains and secures a single command into APDUs and parses its APDU responses, including
 * decryption of secure responses.
 */
class SingleCommandResponseParser<T> extends CommandParser<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SingleCommandResponseParser.class);

    private final SecureChannel sessionCrypto;
    private final boolean requireSecureMessaging;

    /**
     * Holds the concatenated data of all responses for the current command. A fresh buffer is
     * created on each chaining, so data never carries over between commands.
     */
    private ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();
    /**
     * Set to -1 until the first chaining. After that it holds the number of valid responses still
     * expected.
     */
    private int responsesToProcess = -1;

    SingleCommandResponseParser(SecureChannel sessionCrypto, boolean requireSecureMessaging) {
        this.sessionCrypto = sessionCrypto;
        this.requireSecureMessaging = requireSecureMessaging;
    }

    List<ApduCommand> chainAndSecureCommand(Command<T> command, SelectionResult selectionResult) {
        List<ApduCommand> commands = super.chainAndSecureCommand(command, selectionResult, sessionCrypto, requireSecureMessaging);

        readBuffer = new ByteArrayOutputStream();
        responsesToProcess = commands.size();

        return commands;
    }

    /**
     * A response with an invalid status returns at once without decrementing the count. It is
     * partial if the status signals more data, and otherwise it ends the command with only the
     * status. Example: two APDUs give a count of 2. The first valid response brings it to 1 and
     * returns partial, and the second brings it to 0 and parses the buffer.
     */
    PartialCommandResult<T> appendAndDecryptResponse(Command<T> command, ApduResult apduResult) {

        if (responsesToProcess == -1) {
            throw new IllegalStateException("response parser is uninitialized");
        }

        if (apduResult.hasData()) {
            readBuffer.write(apduResult.data(), 0, apduResult.data().length);
        }

        if (!apduResult.isValidStatus()) {
            return new PartialCommandResult<>(
                    new CommandResult<T>(apduResult.status()),
                    apduResult.isMoreDataStatus() ?
                            PartialCommandResult.State.PARTIAL_RESPONSE :
                            PartialCommandResult.State.FULL);
        }

        responsesToProcess--;

        if (responsesToProcess <= 0) {
            // last response, parse fully and return
            T response;
            // The whole buffer is decrypted together with the last response's status, not each
            // chunk separately.
            if (useSecureMessaging(command)) {
                byte[] decrypted = SecureResponseUtil.parseSecureData(
                        sessionCrypto,
                        readBuffer.toByteArray(),
                        apduResult.status(),
                        LOGGER);
                response = command.parseResponse(decrypted);
            }
            else {
                response = command.parseResponse(readBuffer.toByteArray());
            }

            return new PartialCommandResult<>(
                    new CommandResult<>(apduResult.status(), response, apduResult.toHexString()),
                    PartialCommandResult.State.FULL);
        }
        else {
            return new PartialCommandResult<>(
                    new CommandResult<T>(apduResult.status()),
                    PartialCommandResult.State.PARTIAL_RESPONSE);
        }
    }

    /**
     * All three conditions must hold: messaging required, a channel present and support from the
     * command. Otherwise the raw bytes are parsed.
     */
    private boolean useSecureMessaging(Command<T> command) {
        return requireSecureMessaging
                && sessionCrypto != null
                && command.supportsSecureMessaging();
    }

}
