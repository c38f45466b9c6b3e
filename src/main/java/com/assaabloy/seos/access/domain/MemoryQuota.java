package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ByteUtils;
import com.assaabloy.seos.access.internal.util.DataValidator;

import java.nio.ByteBuffer;

/**
 * AMR Quota (Type: '0xDF6D').
 * It contains an unsigned integer value that is used to calculate the amount of memory provided.
 *
 * <p>This class is immutable.</p>
 */
public final class MemoryQuota extends WritableSeosObjectBase {

    public static final SeosTag MEMORY_QUOTA_TAG = new SeosTag(0xDF6D);

    // Maximum value of short type with unsigned interpretation
    private static final int UNSIGNED_SHORT_MAX_VALUE = 65535;  // 0xFFFF
    private int size;

    /**
     * Create the object with a quota.
     *
     * @param   size    Quota value.
     * @throws  IllegalArgumentException    {@code size} is outside of range,
     *                                      between 0 and 0xFFFF.
     */
    public MemoryQuota(final int size) {
        super(MEMORY_QUOTA_TAG, ByteUtils.shortToByteArray((short) size), false, AmrObjectPriority.RESERVED_TAGS_PRIORITY);
        DataValidator.between(size, 0, UNSIGNED_SHORT_MAX_VALUE, "Size");

        this.size = size;
    }

    /**
     * Returns size.
     * @return Size value.
     */
    public int size() {
        return this.size;
    }

    /**
     * toString implementation.
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "MemoryQuota{" +
                "size=" + size +
                '}';
    }

    static class Parser implements Parsable<MemoryQuota> {

        @Override
        public MemoryQuota parse(SeosTag seosTag, SeosTag parentTag, byte[] data) {

            // Fill with 0 bytes from most significant byte to least significant
            byte[] zeroBytes = new byte[4 - data.length];
            data = ByteUtils.join(zeroBytes, data);

            ByteBuffer wrapped = ByteBuffer.wrap(data); // big-endian
            return new MemoryQuota(wrapped.getInt());
        }

        @Override
        public boolean canParse(SeosTag seosTag, SeosTag parentTag, byte[] data) {
            return seosTag.equals(MEMORY_QUOTA_TAG);
        }
    }
}
