/*
 * Wraps one boolean stored under tag 0xDF49 as a single byte, 0xFF for true and 0x00 for false,
 * and parses that byte back.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.DataValidator;

/**
 * Flag object indicating whether an ADF has been changed.
 */
public final class AdfChangedFlag extends WritableSeosObjectBase {
    public static final SeosTag ADF_CHANGED_FLAG = new SeosTag(0xDF49);
    private boolean changed;

    public AdfChangedFlag() {
        this(false);
    }

    AdfChangedFlag(boolean changed) {
        super(ADF_CHANGED_FLAG, booleanToBytes(changed), false, AmrObjectPriority.RESERVED_TAGS_PRIORITY);
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    private static byte[] booleanToBytes(boolean bool) {
        if (bool) {
            return new byte[]{(byte) 0xFF};
        } else {
            return new byte[]{(byte) 0x00};
        }
    }

    static class Parser implements Parsable<AdfChangedFlag> {

        @Override
        public AdfChangedFlag parse(SeosTag seosTag, SeosTag seosTag1, byte[] seosData) {
            DataValidator.length(seosData, 1, "Data");
            // The data is checked against a length of one before indexing. Any nonzero byte reads
            // as changed, so 0x01 parses as true and is written back as 0xFF.
            return new AdfChangedFlag(seosData[0] != 0x00);
        }

        @Override
        public boolean canParse(SeosTag seosTag, SeosTag seosTag1, byte[] seosData) {
            return seosTag.equals(ADF_CHANGED_FLAG);
        }
    }
}
