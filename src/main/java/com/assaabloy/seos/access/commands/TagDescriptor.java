package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/**
 * The data field of a {@code Get Data} command: a tag list, or an extended header list with a selector.
 */
final class TagDescriptor {

    private static final byte TAG_LIST = 0x5C;
    private static final byte EXTENDED_HEADER_LIST = 0x4D;

    private final SeosTag tag;
    private final byte[] encoded;

    private TagDescriptor(SeosTag tag, byte[] encoded) {
        this.tag = tag;
        this.encoded = encoded;
    }

    static TagDescriptor taglistObject(SeosTag tag) {
        byte[] tagBytes = tag.toBytes();
        return new TagDescriptor(tag, new FluentOutputStream()
                .write(TAG_LIST)
                .writeLength(tagBytes.length)
                .write(tagBytes)
                .toByteArray());
    }

    static TagDescriptor extendedHeaderList(SeosTag tag, byte[] selector) {
        byte[] header = new FluentOutputStream().write(tag.toBytes()).write(selector).toByteArray();
        return new TagDescriptor(tag, new FluentOutputStream()
                .write(EXTENDED_HEADER_LIST)
                .writeLength(header.length)
                .write(header)
                .toByteArray());
    }

    SeosTag tag() {
        return tag;
    }

    byte[] asBytes() {
        return encoded.clone();
    }
}
