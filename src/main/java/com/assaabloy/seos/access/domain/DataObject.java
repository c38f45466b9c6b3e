package com.assaabloy.seos.access.domain;

/**
 * A generic data object read from a SEOS.
 */
public final class DataObject extends WritableSeosObjectBase {

    public DataObject(SeosTag seosTag, byte[] data) {
        super(seosTag, data, false, AmrObjectPriority.DATA_PRIORITY);
    }

    /**
     * Parses any object outside the SEOS reserved tag range; registered last.
     */
    static class Parser implements Parsable<DataObject> {
        @Override
        public DataObject parse(SeosTag seosTag, SeosTag dataTag, byte[] data) {
            return new DataObject(seosTag, data);
        }

        @Override
        public boolean canParse(SeosTag seosTag, SeosTag dataTag, byte[] data) {
            return !seosTag.isInSeosReservedRange() && !KeyNumber.isKeysetTag(seosTag);
        }
    }
}
