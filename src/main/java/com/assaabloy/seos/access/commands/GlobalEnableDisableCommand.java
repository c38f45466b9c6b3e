package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * Enables or disables the ADF selection
 */
class GlobalEnableDisableCommand extends VoidResultCommand {

    private final boolean enable;

    /**
     * @param enable Whether to enable the ADF selection
     */
    GlobalEnableDisableCommand(boolean enable) {
        this.enable = enable;
    }

    /**
     * {@inheritDoc}
     *
     * @return - command to activate or deactivate the ADF selection
     */
    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        if (enable)
            return SeosApduFactory.activateGlobal();
        else
            return SeosApduFactory.deactivateGlobalCommand();
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public String toString() {
        return "Globally Enable Disable ADF Selection {" +
                (enable ? "enable" : "disable") +
                '}';
    }
}
