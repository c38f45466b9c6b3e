package com.assaabloy.seos.access.domain;

/**
 * Number of a key set in an ADF. Key sets are stored under the tags DF00 - DF0F.
 */
public enum KeyNumber {
    KEY_0, KEY_1, KEY_2, KEY_3, KEY_4, KEY_5, KEY_6, KEY_7,
    KEY_8, KEY_9, KEY_10, KEY_11, KEY_12, KEY_13, KEY_14, KEY_15;

    private static final int KEYSET_TAG_BASE = 0xDF00;
    private static final int KEY_NUMBER_FILTER = 0x1F;
    private static final int GLOBAL_KEY_BIT = 0x80;

    /**
     * @return the tag of the key set object with this number.
     */
    public SeosTag seosTag() {
        return new SeosTag(KEYSET_TAG_BASE + ordinal());
    }

    /**
     * @param global true for a global key.
     * @return the key reference, with the global bit set for a global key.
     */
    public byte keyReference(boolean global) {
        return (byte) (global ? ordinal() | GLOBAL_KEY_BIT : ordinal());
    }

    public static boolean isKeysetTag(SeosTag tag) {
        int cleared = tag.tagClearConstructed();
        return cleared >= KEYSET_TAG_BASE && cleared < KEYSET_TAG_BASE + values().length;
    }

    public static KeyNumber fromSeosTag(SeosTag tag) {
        if (!isKeysetTag(tag)) {
            throw new IllegalArgumentException("Not a keyset tag: " + tag.toHexString());
        }
        return values()[tag.tagClearConstructed() - KEYSET_TAG_BASE];
    }

    public static KeyNumber fromKeyRef(int keyReference) {
        int number = keyReference & KEY_NUMBER_FILTER;
        if (number >= values().length) {
            throw new IllegalArgumentException("No key number for key reference " + keyReference);
        }
        return values()[number];
    }
}
