package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.Adf;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * Application Management Request: writes an ADF with its objects.
 */
class AmrCommand extends VoidResultCommand implements KekProtected {

    // Offset of the AMR data within the command: CLA INS P1 P2 Lc
    private static final int TLV_OFFSET = 5;

    private final Adf adf;

    AmrCommand(Adf adf) {
        this.adf = adf;
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        ApduCommand apduCommand = SeosApduFactory.amrCommand();
        apduCommand.setData(adf.toApplicationManagementRequestData(
                selectionResult.encryptionAlgorithm(), selectionResult.hashAlgorithm(), TLV_OFFSET));
        return apduCommand;
    }

    @Override
    public String toString() {
        return "Application Management Request {" +
                "oid=" + adf.getOid() +
                '}';
    }

    @Override
    public void protect(SymmetricKeyPair keyPair) {
        adf.protectWith(keyPair);
    }
}
