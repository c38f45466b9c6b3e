/*
 * Base for SEOS objects, holding a tag and its data bytes. Both must be non-null at construction.
 * Equality, hashing and the hex toString depend only on these two values.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.Arrays;

abstract class SeosObjectBase implements SeosObject {

    private final byte[] data;
    private final SeosTag seosTag;

    SeosObjectBase(SeosTag seosTag, byte[] data) {
        DataValidator.notNull(seosTag, "seosTag");
        DataValidator.notNull(data, "data");

        this.seosTag = seosTag;
        this.data = ArrayUtils.copy(data);
    }

    @Override
    public SeosTag seosTag() {
        return seosTag;
    }

    @Override
    public byte[] seosData() {
        return ArrayUtils.copy(data);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        // Equality is checked against any SeosObject, not just this class, using its public
        // seosTag() and seosData().
        if(!(obj instanceof SeosObject)) {
            return false;
        }

        SeosObject other = (SeosObject)obj;
        return seosTag.equals(other.seosTag()) && Arrays.equals(data, other.seosData());
    }

    @Override
    public int hashCode() {
        int result = seosTag.hashCode();
        // Combines the tag hash and the content hash of the data with the usual factor 31,
        // matching what equals compares.
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public String toString() {
        return "SeosObjectBase{" +
                "tag=" + seosTag +
                ", data=" + HexUtils.toHex(data) +
                '}';
    }
}
