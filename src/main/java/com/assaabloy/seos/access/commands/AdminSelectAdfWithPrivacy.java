/*
 * Builds the administrative variant of the ADF-selection APDU from the inherited OID list, keeping
 * the privacy keyset and response handling of SelectAdfWithPrivacy.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;

import java.util.Arrays;

/**
 * Command for admin select.
 */
class AdminSelectAdfWithPrivacy extends SelectAdfWithPrivacy {

    AdminSelectAdfWithPrivacy(PrivacyKeyset privacyKeyset, Oid firstOid, Oid... oids) {
        super(privacyKeyset, firstOid, oids);
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        // The selection result is ignored; the APDU depends only on the OIDs given at
        // construction.
        return SeosApduFactory.adminSelectAdfCommand(oids());
    }

    @Override
    public String toString() {
        return "Select ADF by Sequence of OIDs {" +
                "oids=" + Arrays.toString(getOids()) +
                '}';
    }

}
