/*
 * Describes which DF a script or session selects: a kind, an optional main OID and extra OIDs.
 * Instances come only from the static factories, and the package-private getters are read when the
 * script builder picks its selection command.
 */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.domain.Oid;

/**
 * Selection of the DF for offline script generation and session establishment.
 */
public final class Select {
    private Type type;
    private Oid adfOid;
    private Oid[] additionalAdfOids;

    enum Type {
        ADF,
        GDF,
        EMPTY,
        EXTENDED_ADF
    }


    private Select(Type type, Oid adfOid, Oid... additionalAdfOids) {
        this.type = type;
        this.adfOid = adfOid;
        this.additionalAdfOids = additionalAdfOids;
    }

    private Select(Type type) {
        // Resolves to the variable-arity constructor with a null main OID and an empty extra-OID
        // array, so EMPTY and GDF selections return a zero-length array from additionalAdfOids.
        this(type, null);
    }

    /**
     * Selects nothing on the SEOS.
     */
    public static Select selectEmptySeos() {
        return new Select(Type.EMPTY);
    }

    /**
     * Select the Global DF on the SEOS.
     */
    public static Select selectGdf() {
        return new Select(Type.GDF);
    }

    public static Select selectGdf(Oid gdfOid) {
        return new Select(Type.GDF, gdfOid);
    }

    public static Select selectAdf(Oid adfOid, Oid... subAdfs) {
        if (adfOid == null) {
            throw new IllegalArgumentException("adfOid must not be null");
        }
        return new Select(Type.ADF, adfOid, subAdfs);
    }

    /**
     * Extended selection of the ADF with the given OID.
     */
    public static Select extendedSelectAdf(Oid extendedAdfOid, Oid... subAdfs) {
        if (extendedAdfOid == null) {
            throw new IllegalArgumentException("adfOid must not be null");
        }

        return new Select(Type.EXTENDED_ADF, extendedAdfOid, subAdfs);
    }
    
    Type type() {
        return this.type;
    }

    Oid adfOid() {
        return this.adfOid;
    }

    Oid[] additionalAdfOids() {
    	// Builds a new array of Oid.copyOf copies on each call, so changes to the returned array
    	// never reach the stored one.
    	Oid[] ado = new Oid[additionalAdfOids.length];
    	for (int i = 0; i < additionalAdfOids.length; i++) {
    		ado[i] = Oid.copyOf(additionalAdfOids[i]);
    	}
    	return ado;
    }
}
