/*
 * Lists the ADFs on the card as a map from OID to metadata. createCommand builds the list APDU
 * from the two flags and puts the TLV-encoded selector OID in its data. parseResponse then walks
 * the reply as a flat stream of objects and pairs each OID with the Metadata that directly follows
 * it.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A card command to list the ADFs on the card
 */
class ListADFCommand implements Command<Map<Oid, Metadata>> {

    /**
     * Commands.listAdf passes this selector to list every application. listAdfSubset passes a
     * specific OID instead.
     */
    static final Oid SELECT_ALL_OID = new Oid(new byte[0]);

    private final Oid oidSelector;
    private final boolean includeMetadata;
    private final boolean onlyChangedAdfs;

    /**
     * @param oidSelector     OID selecting which ADFs to list
     * @param includeMetadata whether metadata should be included in the response or not
     * @param onlyChangedAdfs whether to show only ADFs that have changed or not
     */
    ListADFCommand(Oid oidSelector, boolean includeMetadata, boolean onlyChangedAdfs) {
        this.oidSelector = oidSelector;
        this.includeMetadata = includeMetadata;
        this.onlyChangedAdfs = onlyChangedAdfs;
    }

    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        ApduCommand apduCommand = SeosApduFactory.listAdfCommand(includeMetadata, onlyChangedAdfs);
        apduCommand.setData(oidSelector.tlvEncode());
        return apduCommand;
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public Map<Oid, Metadata> parseResponse(byte[] responseData) {
        try {
            // A HashMap keeps none of the response's order. If an OID appears twice, the last
            // value put wins.
            Map<Oid, Metadata> oidMap = new HashMap<Oid, Metadata>();
            final SeosInputStream inputStream = new SeosInputStream(responseData);
            SeosObject currentObject = inputStream.readObject();
            // When the first read yields null, the loop never runs and an empty map is returned.
            while (currentObject != null) {
                SeosObject nextObject = inputStream.readObject();
                // One object of look-ahead decides the pairing. Example with includeMetadata true
                // and objects A, M, B: A takes M and B is read next. B's look-ahead is then null,
                // so B maps to null and the loop ends, giving {A=M, B=null}.
                if (includeMetadata && nextObject instanceof Metadata) {
                    oidMap.put((Oid) currentObject, (Metadata) nextObject);
                    currentObject = inputStream.readObject();
                } else {
                    oidMap.put((Oid) currentObject, null);
                    currentObject = nextObject;
                }
            }
            return oidMap;
        } catch (IOException e) {
            throw new SeosException("Failed to parse data", e);
        }
    }

    @Override
    public String toString() {
        return "List ADFs {" +
                "oidSelector=" + oidSelector +
                ", includeMetadata=" + includeMetadata +
                ", onlyChangedAdfs=" + onlyChangedAdfs +
                '}';
    }
}
