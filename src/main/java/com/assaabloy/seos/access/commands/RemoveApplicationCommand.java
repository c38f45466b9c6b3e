/*
 * Builds a Remove Application APDU for the OID given at construction; the command returns no
 * result value.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;

class RemoveApplicationCommand extends VoidResultCommand {

    private final Oid oidToRemove;

    RemoveApplicationCommand(Oid oidToRemove) {
        this.oidToRemove = oidToRemove;
    }

    @Override
    public ApduCommand createCommand(SelectionResult previousCommandResult) {
        // The previous selection result is ignored, so the APDU depends only on the OID.
        return SeosApduFactory.removeApplicationCommand(oidToRemove);
    }

    @Override
    public String toString() {
        return "Remove Application {" + "oid=" + oidToRemove + '}';
    }
}
