/*
 * Builds a Put Data APDU whose data is a SEOS object's TLV encoding. When the object is AdfAware,
 * createCommand first passes it the selected ADF, diversifier and algorithms from the previous
 * selection result. When the object is a KeysetObject, protect hands it the KEK key pair; other
 * objects ignore protect.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.AdfAware;
import com.assaabloy.seos.access.domain.KeysetObject;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.domain.WritableSeosObject;

/**
 * A class corresponding to the Put Data APDU command defined in SEOS.
 */
class PutData extends VoidResultCommand implements KekProtected {

    private final WritableSeosObject seosObject;

    PutData(WritableSeosObject seosObject) {
        this.seosObject = seosObject;
    }

    @Override
    public ApduCommand createCommand(SelectionResult previousCommandResult) {
        // writtenTo is applied to the shared object each time createCommand runs, using the
        // selection result passed to that call.
        if (seosObject instanceof AdfAware) {
            ((AdfAware) seosObject).writtenTo(
                previousCommandResult.selectedAdf(),
                previousCommandResult.diversifier(),
                previousCommandResult.encryptionAlgorithm(),
                previousCommandResult.hashAlgorithm(),
                5
            );
        }

        ApduCommand apduCommand = SeosApduFactory.putDataCommand();
        // Encoding happens here, so the APDU carries whatever state was set on seosObject before
        // this line, including the writtenTo call above.
        apduCommand.setData(seosObject.tlvEncode());
        return apduCommand;
    }

    @Override
    public String toString() {
        // Only the object's tag is shown, in hex; the payload is not included.
        return "Put Data {" +
            "tag=" + seosObject.seosTag().toHexString() +
            '}';
    }

    @Override
    public void protect(SymmetricKeyPair keyPair) {
        // Objects that are not a KeysetObject are left untouched, so protect does nothing for
        // them.
        if (seosObject instanceof KeysetObject) {
            ((KeysetObject) seosObject).protectWithKek(keyPair);
        }
    }

}
