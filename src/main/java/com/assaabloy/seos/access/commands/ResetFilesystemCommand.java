package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.Collections;
import java.util.List;

/**
 * Clears the file system, then initializes it with the default parameters. The session is closed afterwards.
 */
public class ResetFilesystemCommand extends VoidResultCommand implements MultiApduCommand<Void> {

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        return SeosApduFactory.clearFileSystemCommand();
    }

    @Override
    public List<ApduCommand> createAdditionalCommands(SelectionResult selectionResult) {
        return Collections.singletonList(
                SeosApduFactory.initializeFileSystemCommand(SeosConstants.getDefaultInitFilesystemParams()));
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public String toString() {
        return "Reset File System";
    }
}
