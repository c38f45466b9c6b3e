/*
 * Parses an authentication info object (tag FF40) once, in the constructor. The content holds an
 * optional OID of the last authenticated application, then a counter, then an optional ADF changed
 * flag. The results are kept in fields for the accessors, and the nested Parser selects this class
 * by tag alone.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.math.BigInteger;

/**
 * AuthenticationInfo. {@link #seosData()} method returns raw TLV format.
 */
public final class AuthenticationInfo extends SeosObjectBase {

    public static final SeosTag AUTHENTICATION_INFO_TAG = new SeosTag(0xFF40);

    private Oid lastAuthenticatedOid;
    private int authenticationCounter;
    private boolean changedFlag;

    AuthenticationInfo(byte[] seosData) {
        super(AUTHENTICATION_INFO_TAG, seosData);

        try {
            SeosInputStream stream = new SeosInputStream(seosData);

            SeosObject tmp = stream.readObject();
            // The OID is optional: when the first object is not an Oid, that same object is read
            // as the counter.
            if (tmp instanceof Oid) {
                lastAuthenticatedOid = (Oid) tmp;
                // Move to next object in stream
                tmp = stream.readObject();
            }
            // The counter bytes are read as a signed big-endian two's-complement number and cut to
            // an int. For example, 01 00 gives 256, FF gives -1, and more than four bytes keep
            // only the low 32 bits.
            authenticationCounter = new BigInteger(tmp.seosData()).intValue();
            tmp = stream.readObject();
            // Any other object in this position leaves changedFlag at its default of false.
            if (tmp instanceof AdfChangedFlag) {
                changedFlag = ((AdfChangedFlag)tmp).isChanged();
            }
        } catch (IOException e) {
            throw new SeosException("Failed to read authentication info from stream" +
                    ", data: " + HexUtils.toHex(seosData), e);
        }
    }

    /**
     * Get the last authenticated application OID, or null if none was present.
     */
    public Oid lastAuthenticatedOid() {
        return lastAuthenticatedOid;
    }

    /**
     * Get the authentication counter.
     */
    public int authenticationCounter() {
        return authenticationCounter;
    }

    /**
     * Returns the ADF changed flag, false if none was present.
     */
    public boolean dataChangedFlag() {
        return changedFlag;
    }

    static class Parser implements Parsable<AuthenticationInfo> {

        @Override
        public AuthenticationInfo parse(SeosTag tag, SeosTag efId, byte[] contents) {
            return new AuthenticationInfo(contents);
        }

        @Override
        public boolean canParse(SeosTag tag, SeosTag efId, byte[] contents) {
            // Chosen by tag alone; the content is not checked until the constructor parses it.
            return tag.equals(AUTHENTICATION_INFO_TAG);
        }
    }
}
