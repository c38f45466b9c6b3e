package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * A command to a SEOS: creates the APDU and parses the response data.
 *
 * @param <T> the result type.
 */
public interface Command<T> {

    ApduCommand createCommand(SelectionResult selectionResult);

    T parseResponse(byte[] responseData);

    /**
     * @return true if the command is sent with secure messaging when the session has it.
     */
    boolean supportsSecureMessaging();
}
