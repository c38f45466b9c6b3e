package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.TerminalAkeParameters;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * AKE in terminal mode. The session runs it itself, with the card connection of the parameters,
 * so this command sends no APDU of its own.
 */
public class AkeInTerminalModeCommand implements Command<Session> {

    private final TerminalAkeParameters parameters;

    AkeInTerminalModeCommand(TerminalAkeParameters parameters) {
        this.parameters = parameters;
    }

    public TerminalAkeParameters getParameters() {
        return parameters;
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        throw new UnsupportedOperationException("AKE in terminal mode is run by the session");
    }

    @Override
    public Session parseResponse(byte[] responseData) {
        throw new UnsupportedOperationException("AKE in terminal mode is run by the session");
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public String toString() {
        return "AKE in terminal mode";
    }
}
