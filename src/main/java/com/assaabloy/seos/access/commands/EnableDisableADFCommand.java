/*
 * Builds the card command that turns a single ADF on or off, choosing the activate or deactivate
 * APDU from the flag given at construction.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;

class EnableDisableADFCommand extends VoidResultCommand {

    private Oid oid;
    private boolean enable;

    EnableDisableADFCommand(Oid oid, boolean enable) {
        this.oid = oid;
        this.enable = enable;
    }

    /**
     * {@inheritDoc}
     *
     * @return - command to activate or deactivate a particular ADF
     */
    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        // Both branches pass the OID's encoded data and its relative flag. The SelectionResult
        // argument is not used.
        if (enable) {
            return SeosApduFactory.activateAdfCommand(oid.seosData(), oid.relative());
        } else {
            return SeosApduFactory.deactivateAdfCommand(oid.seosData(), oid.relative());
        }
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public String toString() {
        return "Enable Disable ADF by OID {" +
                "oid=" + oid +
                ", enable=" + enable +
                '}';
    }

    /**
     * Gives other classes in this package the target OID.
     */
    Oid oid() {
        return oid;
    }
}
