package com.assaabloy.seos.access;

import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * A session with a selected (and possibly authenticated) ADF or GDF on a SEOS.
 */
public interface Session {

    /**
     * Sends a command to the SEOS, secured if the session uses secure messaging.
     *
     * @param command the command
     * @param <T> the result type
     * @return the result of the command
     */
    <T> CommandResult<T> execute(Command<T> command);

    /**
     * Selects again, and authenticates, with new parameters.
     */
    void reSelect(SessionParameters sessionParameters) throws SessionException;

    SelectionResult selectionResult();

    void close();

    boolean isOpen();
}
