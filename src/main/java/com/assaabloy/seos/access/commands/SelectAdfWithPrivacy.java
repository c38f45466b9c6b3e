/*
 * Selects an ADF by an ordered sequence of OIDs under a privacy keyset. createCommand sends the
 * keyset's key reference together with each OID's SEOS encoding. parseResponse hands the reply to
 * PrivacyUtils with the same keyset to obtain a SelectionResult. The command opts out of secure
 * messaging, and its OID array always holds the required first OID followed by the others.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SelectAdfWithPrivacy implements Command<SelectionResult> {

    private final PrivacyKeyset privacyKeyset;
    private Oid[] oids;

    SelectAdfWithPrivacy(PrivacyKeyset privacyKeyset, Oid oid1, Oid... otherOids) {
        this.privacyKeyset = privacyKeyset;
        this.oids = joinToArray(oid1, otherOids);
    }

    @Override
    public ApduCommand createCommand(SelectionResult previousCommandResult) {
        return SeosApduFactory.selectAdfCommand(privacyKeyset.keyReference(), oids());
    }

    @Override
    public SelectionResult parseResponse(byte[] responseBytes) {
        return PrivacyUtils.parseSelectResponse(privacyKeyset, responseBytes);
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public String toString() {
        return "Select ADF by Sequence of OIDs with Privacy {" +
            "privacyKeyset=" + privacyKeyset.keyReference() +
            ", oids=" + Arrays.toString(oids) +
            '}';
    }

    /**
     * Returns a new array filled through Oid.copyOf, so replacing entries in the returned array
     * leaves the stored array unchanged.
     */
    protected Oid[] getOids() {
        Oid[] oidsCopy = new Oid[oids.length];
        for (int i = 0; i < oids.length; i++) {
            oidsCopy[i] = Oid.copyOf(oids[i]);
        }
        return oidsCopy;
    }

    protected byte[][] oids() {
        // The output keeps the stored order: OIDs [A, B] give [A.seosData(), B.seosData()].
        byte[][] seosOids = new byte[oids.length][];
        int index = 0;
        for (Oid oid : oids) {
            seosOids[index++] = oid.seosData();
        }
        return seosOids;
    }

    /**
     * Puts oid1 first: oid1 A with no others gives [A], and with others [B, C] gives [A, B, C].
     */
    private static Oid[] joinToArray(Oid oid1, Oid[] otherOids) {
        List<Oid> oids = new ArrayList<>();
        oids.add(oid1);
        oids.addAll(Arrays.asList(otherOids));
        return oids.toArray(new Oid[oids.size()]);
    }

}
