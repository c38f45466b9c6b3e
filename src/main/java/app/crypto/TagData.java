/*
 * Pairs a one-byte tag with a payload byte array; the payload passes through ArrayUtils.copy both
 * when stored and each time it is read.
 */
package app.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

public class TagData {
    private final byte tag;
    private final byte[] payload;

    public TagData(byte tag, byte[] payload) {
        this.tag = tag;
        this.payload = ArrayUtils.copy(payload);
    }

    public byte getTag() {
        return tag;
    }

    public byte[] getPayload() {
        return ArrayUtils.copy(payload);
    }
}
