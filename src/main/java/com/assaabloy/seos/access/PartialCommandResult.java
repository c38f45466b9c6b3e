package com.assaabloy.seos.access;

import com.assaabloy.seos.access.commands.CommandResult;

/**
 * The result of one APDU response of a command that may span several APDUs.
 *
 * @param <T> the result type of the command.
 */
final class PartialCommandResult<T> {

    enum State {
        /** More response APDUs are expected for this command. */
        PARTIAL_RESPONSE,
        /** More command APDUs of a chained command follow. */
        PARTIAL_COMMAND,
        /** The command is complete. */
        FULL
    }

    private final CommandResult<T> result;
    private final State state;

    PartialCommandResult(CommandResult<T> result, State state) {
        this.result = result;
        this.state = state;
    }

    CommandResult<T> result() {
        return result;
    }

    State state() {
        return state;
    }

    boolean isPartial() {
        return state != State.FULL;
    }
}
