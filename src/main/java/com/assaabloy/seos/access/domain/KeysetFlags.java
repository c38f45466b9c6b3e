package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.BitOperation;
import com.assaabloy.seos.access.internal.util.DataValidator;

/**
 * Class which includes flags included in all key sets.
 */
public class KeysetFlags {

    /** Bit position in the second byte dictating if an AKE key is present in the set. */
    protected static final int AKE_KEY_BIT = 1;
    /** Bit position in the second byte marking a shared secret key set. */
    protected static final int SECRET_KEY_FLAG = 5;
    /** Contact bit in the first byte. */
    protected static final int CONTACT_FLAG_BIT = 1;
    /** Contactless bit in the first byte. */
    protected static final int CONTACTLESS_FLAG_BIT = 2;
    /** Bit position in the first byte telling whether the second byte is present. */
    protected static final int TWO_OCTET_FLAGS_BIT = 4;
    /** Disabled bit in the first byte. */
    protected static final int DISABLED_BIT = 6;

    /** Key type bit in the first byte. */
    protected static final int KEY_TYPE_BIT = 0;

    protected enum KeyType {
        PRIVACY_KEY(1),
        AUTHENTICATION_KEY(0),
        AUTHENTICATION_KEY_AKE(0),
        SHARED_SECRET(0);

        final int keyTypeFlag;

        KeyType(final int keyTypeFlag) {
            this.keyTypeFlag = keyTypeFlag;
        }
    }

    protected final byte[] flags;

    KeysetFlags(final byte[] flags) {
        this.flags = ArrayUtils.copy(flags);
    }

    byte[] encode() {
        return ArrayUtils.copy(flags);
    }

    /**
     * Defines if the Key Set should be used with Contact transactions.
     * @return {@code true} if set to be used for contact.
     */
    public boolean isContactEnabled() {
        return BitOperation.isBitSet(flags[0], CONTACT_FLAG_BIT);
    }

    /**
     * Defines if the Key Set should be used with Contactless transactions.
     * @return {@code true} if set to be used for contactless.
     */
    public boolean isContactlessEnabled() {
        return BitOperation.isBitSet(flags[0], CONTACTLESS_FLAG_BIT);
    }

    /**
     * Check if this key set shall be disabled.
     * This means that this key set is not available for cryptographic operations (authentication,
     * private channel).
     * @return true if key is disabled
     */
    public boolean isKeyDisabled() {
        return BitOperation.isBitSet(flags[0], DISABLED_BIT);
    }

    /**
     * Returns the size of the flags.
     * @return flag array length.
     */
    public int getFlagSize() {
        return flags.length;
    }

    boolean isSetInSecondByte(int bit) {
        return isSetInSecondByte(this.flags, bit);
    }

    static boolean isSetInSecondByte(byte[] flags, int bit){
        return BitOperation.isBitSet(flags[0], TWO_OCTET_FLAGS_BIT) && BitOperation.isBitSet(flags[1], bit);
    }

    KeyType getKeyType() {
        return getKeyType(flags);
    }

    protected static KeyType getKeyType(byte[] flags) {
        // bit0 of first byte denotes Privacy key
        boolean privacyMode = BitOperation.isBitSet(flags[0], KEY_TYPE_BIT);
        if (privacyMode) {
            return KeyType.PRIVACY_KEY;
        }

        boolean hasAkeBit = isSetInSecondByte(flags, AKE_KEY_BIT);
        if (hasAkeBit) {
            return KeyType.AUTHENTICATION_KEY_AKE;
        }

        if (isSetInSecondByte(flags, SECRET_KEY_FLAG)) {
            return KeyType.SHARED_SECRET;
        }

        return KeyType.AUTHENTICATION_KEY;
    }

    /**
     * Base implementation for builders of key flag objects.
     *
     * @param <T> concrete class extending this one.
     */
    public static class Builder<T extends Builder> {

        protected Boolean contact;
        protected Boolean contactless;
        protected boolean keyDisabled = false;

        Builder() {

        }

        /**
         * Add contact flag.
         * @param contact contact true or false.
         * @return Instance of the builder.
         */
        @SuppressWarnings("unchecked")
        public T withContact(boolean contact) {
            this.contact = contact;
            return (T) this;
        }

        /**
         * Add contactless flag.
         * @param contactless contactless true or false.
         * @return Instance of the builder.
         */
        @SuppressWarnings("unchecked")
        public T withContactless(boolean contactless) {
            this.contactless = contactless;
            return (T) this;
        }

        /**
         * Determine whether or not the key shall be disabled for cryptographic operations.
         *
         * @return Instance of the builder.
         */
        @SuppressWarnings("unchecked")
        public T withKeyDisabled() {
            this.keyDisabled = true;
            return (T) this;
        }

        int commonFlags(KeyType keyType) {
            DataValidator.notNull(contact, "contact");
            DataValidator.notNull(contactless, "contactless");

            int result = 0;
            result = BitOperation.setBit(result, KEY_TYPE_BIT, keyType.keyTypeFlag);
            result = BitOperation.setBit(result, CONTACT_FLAG_BIT, this.contact.booleanValue());
            result = BitOperation.setBit(result, CONTACTLESS_FLAG_BIT, this.contactless.booleanValue());
            result = BitOperation.setBit(result, DISABLED_BIT, this.keyDisabled);
            return result;
        }
    }
}
