package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Oid;

/**
 * Identifies a mobile key by the OID of its key object.
 */
public class MobileKeyIdentifier {

    private final Oid oid;

    public MobileKeyIdentifier(Oid oid) {
        this.oid = oid;
    }

    public Oid oid() {
        return oid;
    }

    /**
     * @return the OID in dot notation
     */
    public String value() {
        return oid.toDotNotation();
    }
}
