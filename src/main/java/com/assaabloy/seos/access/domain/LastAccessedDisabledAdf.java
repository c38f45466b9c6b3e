/*
 * Holds an optional OID stored under tag 0xFF45. The constructor TLV-encodes the OID as the
 * object's data, or uses empty data when it is null. The nested Parser accepts only that tag and
 * reads one object from the data through a SeosInputStream.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;

/**
 * Holds the OID of the last accessed disabled ADF.
 *
 * <p>This class is immutable.</p>
 */
public final class LastAccessedDisabledAdf extends SeosObjectBase {

    public static final SeosTag LAST_ACCESSED_DISABLED_ADF_TAG = new SeosTag(0xFF45);

    private final Oid lastAccessedDisabledOid;

    LastAccessedDisabledAdf(final Oid lastAccessedDisabledOid) {

        // The OID is encoded inside the super call because it must run first; a null OID gives
        // empty data instead of failing.
        super(LAST_ACCESSED_DISABLED_ADF_TAG,
                lastAccessedDisabledOid != null ? lastAccessedDisabledOid.tlvEncode() : new byte[0]);

        this.lastAccessedDisabledOid = lastAccessedDisabledOid;
    }

    /**
     * Return the OID of the last accessed disabled ADF.
     * @return OID of the last accessed disabled ADF, or {@code null}.
     */
    public Oid lastAccessedDisabledOid() {
        return this.lastAccessedDisabledOid;
    }

    /**
     * toString implementation.
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "LastAccessedDisabledAdf{" +
                "lastAccessedDisabledOid=" + lastAccessedDisabledOid +
                '}';
    }

    static class Parser implements Parsable<LastAccessedDisabledAdf> {

        @Override
        public LastAccessedDisabledAdf parse(SeosTag seosTag, SeosTag parentTag, byte[] data) {

            // Null data yields an instance whose OID accessor returns null, while an empty array
            // still goes through the stream.
            if (data == null) {
                return new LastAccessedDisabledAdf(null);
            } else {
                SeosInputStream seosInputStream = new SeosInputStream(data);
                try {
                    // Only the first object is read and cast to Oid.
                    return new LastAccessedDisabledAdf((Oid) seosInputStream.readObject());
                } catch (IOException e) {
                    throw new SeosException("Failed to parse OID", e);
                }
            }
        }

        @Override
        public boolean canParse(SeosTag seosTag, SeosTag parentTag, byte[] data) {
            // Parent tag and data are ignored.
            return seosTag.equals(LAST_ACCESSED_DISABLED_ADF_TAG);
        }
    }
}
