/*
 * Wraps up to 14 bytes of diversifier data as a writable SEOS object under tag 0xCF, and supplies
 * a Parser that builds one from any value found under that tag.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.internal.util.HexUtils;

public final class Diversifier extends WritableSeosObjectBase {

    public static final SeosTag DIVERSIFIER_TAG = new SeosTag(0xCF);
    private static final int MAX_DIVERSIFIER_DATA_SIZE = 14;

    public Diversifier(byte[] data) {
        super(DIVERSIFIER_TAG, data, true, AmrObjectPriority.DIVERSIFIER_PRIORITY);
        // The length is checked only after the superclass constructor has run, so a value longer
        // than 14 bytes that comes in through Parser is rejected here.
        DataValidator.length(data, 0, MAX_DIVERSIFIER_DATA_SIZE, "data");
    }

    @Override
    public String toString() {
        return "Diversifier{" +
            "data=" + HexUtils.toHex(seosData()) +
            '}';
    }

    static class Parser implements Parsable<Diversifier> {
        @Override
        public Diversifier parse(SeosTag seosTag, SeosTag preceding, byte[] value) {
            return new Diversifier(value);
        }

        @Override
        public boolean canParse(SeosTag seosTag, SeosTag preceding, byte[] value) {
            return seosTag.equals(DIVERSIFIER_TAG);
        }
    }

}
