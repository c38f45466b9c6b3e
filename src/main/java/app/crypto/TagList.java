/*
 * Ordered list of TLV entries that can be parsed from bytes or encoded back to bytes. fromBytes
 * reads SeosObjects one by one and keeps only those whose tag byte matches a TagType, silently
 * dropping the rest. Encoding joins each entry's encoded bytes in list order; one variant leaves
 * out MAC entries, and findTag returns the first entry of a given type.
 */
package app.crypto;

import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TagList {
    /**
     * Insertion order is kept and duplicates are allowed; no method removes entries.
     */
    private final List<TlvEntry> tags = new ArrayList<>();

    /**
     * Copies the supplied entries, so later changes to the caller's list do not affect this one.
     */
    public TagList(List<TlvEntry> tags) {
        this.tags.addAll(tags);
    }

    public TagList(TlvEntry... tags) {
        this(Arrays.asList(tags));
    }

    public void addTag(TlvEntry tag) {
        this.tags.add(tag);
    }

    public static TagList fromBytes(byte[] encodedTags) {
        return new TagList(parseTags(encodedTags));
    }

    /**
     * Compares each entry's getCommand() with the type by reference and returns the first match,
     * or null when no entry has that type.
     */
    public TlvEntry findTag(TagList.TagType expectedTagType) {
        Iterator iterator = this.tags.iterator();

        TlvEntry tag;
        while(iterator.hasNext()) {
            tag = (TlvEntry)iterator.next();
            if (tag.getCommand() == expectedTagType) {
                return tag;
            }
        }

        return null;
    }

    public byte[] toBytes() {
        FluentOutputStream result = new FluentOutputStream();

        TlvEntry tag;
        // The loop body fetches the next entry and the update clause writes it, so entries are
        // written once each, in order; an empty list gives an empty array.
        for(Iterator iterator = this.tags.iterator(); iterator.hasNext(); result.write(tag.toEncodedBytes())) {
            tag = (TlvEntry)iterator.next();
        }

        return result.toByteArray();
    }

    public byte[] toBytesWithoutMac() {
        FluentOutputStream result = new FluentOutputStream();
        Iterator iterator = this.tags.iterator();

        while(iterator.hasNext()) {
            TlvEntry tag = (TlvEntry)iterator.next();
            // MAC entries are skipped wherever they sit, and all other entries keep their order.
            if (tag.getCommand() != TagList.TagType.MAC) {
                result.write(tag.toEncodedBytes());
            }
        }

        return result.toByteArray();
    }

    private static List<TlvEntry> parseTags(byte[] encodedTags) {
        List<TlvEntry> tags = new ArrayList();
        SeosInputStream dstream = new SeosInputStream(encodedTags);

        try {
            SeosObject obj;
            // Reading stops when readObject returns null; an IOException becomes a SeosException
            // whose message includes the whole input in hex.
            for(obj = dstream.readObject(); obj != null; obj = dstream.readObject()) {
                addParsedTag(tags, obj);
            }

            return tags;
        } catch (IOException e) {
            throw new SeosException("Failed to read tag list from stream, data: " + HexUtils.toHex(encodedTags), e);
        }
    }

    private static void addParsedTag(List<TlvEntry> tags, SeosObject obj) {
        try {
            // The tag is cast to byte, so only its low eight bits are compared; an unknown tag
            // makes fromValue throw, and that exception is swallowed so the entry is skipped.
            TagList.TagType type = TagList.TagType.fromValue((byte)obj.seosTag().tag());
            tags.add(new TlvEntry(type, obj.seosData()));
        } catch (EnumConstantNotPresentException ignored) {
        }

    }

    @Override
    public String toString() {
        StringBuilder tagListStr = new StringBuilder("{");
        Iterator iterator = this.tags.iterator();

        while(iterator.hasNext()) {
            TlvEntry tagName = (TlvEntry)iterator.next();
            tagListStr.append(tagName);
            if (iterator.hasNext()) {
                tagListStr.append(", ");
            }
        }

        tagListStr.append('}');
        return tagListStr.toString();
    }

    public static enum TagType {
        CRYPTOGRAM((byte)-123),
        LENGTH_EXPECTED((byte)-105),
        MAC((byte)-114),
        STATUS_WORD((byte)-103),
        ALGORITHM_INFO((byte)-51);

        private final byte value;

        /**
         * Matches the constant name, not the byte; Enum.valueOf throws IllegalArgumentException
         * for an unknown name.
         */
        public static TagType fromName(String name){
            return Enum.valueOf(TagType.class, name);
        }

        private TagType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return this.value;
        }

        /**
         * Searches the constants in declaration order; a byte with no match throws
         * EnumConstantNotPresentException naming the value in hex.
         */
        public static TagList.TagType fromValue(byte value) {
            TagList.TagType[] types = values();
            int count = types.length;

            for(int index = 0; index < count; ++index) {
                TagList.TagType t = types[index];
                if (t.value == value) {
                    return t;
                }
            }

            throw new EnumConstantNotPresentException(TagList.TagType.class, HexUtils.toHex(value));
        }
    }
}
