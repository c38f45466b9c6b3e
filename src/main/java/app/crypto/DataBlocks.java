/*
 * Holds an array of byte-array parts and one data array, passing both through ArrayUtils.copy when
 * built and on every getter; hasParts and hasData report whether each is non-null and non-empty.
 */
package app.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

public class DataBlocks {
    private byte[][] parts = new byte[0][0];
    private byte[] data = new byte[0];

    public DataBlocks(byte[][] parts, byte[] data) {
        this.parts = ArrayUtils.copy(parts);
        this.data = ArrayUtils.copy(data);
    }

    public byte[][] getParts() {
        return ArrayUtils.copy(parts);
    }

    public byte[] getData() {
        return ArrayUtils.copy(data);
    }

    public boolean hasData() {
        return data != null && data.length > 0;
    }

    public boolean hasParts() {
        if (parts == null || parts.length <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Both hasParts and hasData return false for this instance, since both arrays have length
     * zero.
     */
    public static DataBlocks empty() {
        return new DataBlocks(new byte[0][0], new byte[0]);
    }
}
