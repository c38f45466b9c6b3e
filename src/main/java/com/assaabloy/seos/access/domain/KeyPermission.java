package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.BitOperation;
import com.assaabloy.seos.access.internal.util.DataValidator;

/**
 * Key permission.
 *
 * <p>This class is immutable.</p>
 */
public final class KeyPermission implements Permission {

    private static final byte FIVE_BIT_FILTER = 0x1f;
    private static final int OPTIONAL_FLAG = 6;
    private static final int GLOBAL_FLAG = 7;

    private final KeyNumber keyNumber;
    private final boolean globalKey;
    private final boolean optional;

    /**
     * Constructor for key permission.
     * @param keyNumber key number in the related ADF DEK.
     * @param globalKey true if key is global.
     * @param optional true if key is optional.
     */
    public KeyPermission(final KeyNumber keyNumber, boolean globalKey, boolean optional) {
        DataValidator.notNull(keyNumber, "keyNumber");

        this.keyNumber = keyNumber;
        this.globalKey = globalKey;
        this.optional = optional;
    }

    /**
     * Byte encoded data reference qualifier.
     * @return key reference number.
     */
    @Override
    public byte dataReferenceQualifier() {
        byte dataReferenceQualifier = keyNumber.keyReference(globalKey);
        dataReferenceQualifier = BitOperation.setBit(dataReferenceQualifier, OPTIONAL_FLAG, optional);
        return dataReferenceQualifier;
    }

    /**
     * Key number.
     * @return key number in the related ADF DEK.
     */
    public KeyNumber keyNumber() {
        return this.keyNumber;
    }

    /**
     * Test to see if key is global.
     * @return true if global, otherwise false.
     */
    public boolean isGlobalKey() {
        return this.globalKey;
    }

    /**
     * Test to see if key is optional.
     * @return True if optional, otherwise false.
     */
    public boolean isOptional() {
        return this.optional;
    }

    /**
     * equals implementation.
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        KeyPermission that = (KeyPermission) other;

        return globalKey == that.globalKey &&
                optional == that.optional &&
                keyNumber == that.keyNumber;
    }

    @Override
    public int hashCode() {
        int result = keyNumber.hashCode();
        result = 31 * result + (globalKey ? 1 : 0);
        result = 31 * result + (optional ? 1 : 0);
        return result;
    }

    /**
     * toString implementation.
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "KeyPermission{" +
                "keyNumber=" + keyNumber +
                ", globalKey=" + globalKey +
                ", optional=" + optional +
                '}';
    }

    /**
     * Build from data.
     * @param data byte encoded data.
     * @return key permission object.
     */
    static KeyPermission fromData(final byte data) {

        boolean optional = BitOperation.isBitSet(data, OPTIONAL_FLAG);
        boolean global = BitOperation.isBitSet(data, GLOBAL_FLAG);

        byte keyTypeId = (byte) (data & FIVE_BIT_FILTER);

        return new KeyPermission(KeyNumber.fromKeyRef(keyTypeId), global, optional);
    }
}
