/*
 * Holds tag-to-value entries carried inside an authentication template whose outer tag is 0x7c,
 * and converts between that encoded form and a map. parse checks the leading byte and reads the
 * outer object. It then reads each inner object into an Entry list, which the list constructor
 * loads into the map. toBytes2 goes the other way: it re-encodes the map as inner tag, length and
 * value triples and wraps them in a new 0x7c object.
 */
package app.crypto;

import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nested data element. TagLengthValue entries wrapped in an authentication template (tag 0x7c).
 */
public class AuthTemplate
{
    /**
     * Outer tag: parse requires it as the first input byte, and toBytes2 writes it around the
     * encoded entries.
     */
    public static final SeosTag authTemplateTag = new SeosTag(0x7c);

    // primary
    public static final SeosTag primaryTag = new SeosTag(0x80);
    // secondary
    public static final SeosTag secondaryTag = new SeosTag(0x81);
    // tertiary
    public static final SeosTag tertiaryTag = new SeosTag(0x82);
    // nested list
    public static final SeosTag nestedListTag = new SeosTag(0xe0);

    // alternate tags
    public static final SeosTag alternateTag = new SeosTag(0x80);
    /**
     * alternateTag, secondaryKeyTag and alternateTertiaryTag carry the same numbers as primaryTag,
     * secondaryTag and tertiaryTag.
     */
    public static final SeosTag secondaryKeyTag = new SeosTag(0x81);
    public static final SeosTag alternateTertiaryTag = new SeosTag(0x82);
    public static final SeosTag quaternaryTag = new SeosTag(0x83);

    public static final SeosTag quinaryTag = new SeosTag(0x90);

    /**
     * parse rejects any shorter input before opening a stream, so a 3-byte array fails with
     * IllegalArgumentException.
     */
    private static final int minHeaderLength = 4;

    /**
     * Keyed by tag, so each tag keeps one value. HashMap iteration has no fixed order, so toBytes2
     * may emit entries in any order.
     */
    private final Map<SeosTag, byte[]> entries = new HashMap<>();

    public AuthTemplate(SeosTag tag, byte[] value)
    {
        entries.put(tag, ArrayUtils.copy(value));
    }

    public AuthTemplate(SeosTag tag)
    {
        this(tag, new byte[0]);
    }

    /**
     * Map.put lets a later entry with an equal tag replace an earlier one.
     */
    public AuthTemplate(List<AuthTemplate.Entry> entries)
    {
        for (AuthTemplate.Entry entry : entries)
        {
            this.entries.put(Entry.getTag(entry), Entry.getValue(entry));
        }
    }

    /**
     * Input that is too short or does not start with 0x7c throws IllegalArgumentException. Stream
     * read failures are rethrown as SeosException.
     */
    public static AuthTemplate parse(byte[] data)
    {
        if (data.length < minHeaderLength)
        {
            throw new IllegalArgumentException("Data too short, expected at least " + minHeaderLength + " bytes");
        }

        if (data[0] != (byte) authTemplateTag.tag())
        {
            throw new IllegalArgumentException("Expected authentication template (7c...), start: " + data[0]);
        }

        try
        {
            // Reads the outer object, then opens a second stream on its value to read inner
            // objects one at a time. The first one is read up front so it can be checked for a
            // nested list.
            SeosObject tlv = new SeosInputStream(data).readObject();
            SeosInputStream is = new SeosInputStream(tlv.seosData());
            SeosObject nextTlv = is.readObject();

            List<Entry> entries = new ArrayList<>();

            // When the first inner object has tag 0xe0, its children are added first. The loop
            // below then still adds the 0xe0 object itself as an entry holding its raw value.
            if (nextTlv.seosTag().tag() == nestedListTag.tag())
            {
                // nested list
                entries.addAll(parseEntries(nextTlv.seosData()));
            }

            // A null from readObject ends the loop. Each inner object becomes one Entry, in stream
            // order.
            while (nextTlv != null)
            {
                entries.add(new AuthTemplate.Entry(nextTlv.seosTag(), nextTlv.seosData()));
                nextTlv = is.readObject();
            }

            return new AuthTemplate(entries);
        }
        catch (IOException e)
        {
            throw new SeosException("Failed to parse authentication template", e);
        }
    }

    /**
     * Reads one level of objects from data into entries, without descending into them.
     */
    private static List<AuthTemplate.Entry> parseEntries(byte[] data) throws IOException
    {
        List<AuthTemplate.Entry> entries = new ArrayList<>();
        SeosInputStream is = new SeosInputStream(data);
        SeosObject nextTlv = is.readObject();

        while (nextTlv != null)
        {
            entries.add(new AuthTemplate.Entry(nextTlv.seosTag(), nextTlv.seosData()));
            nextTlv = is.readObject();
        }
        return entries;
    }

    /**
     * Writes each entry as tag bytes, length and value, then wraps the whole concatenation in the
     * 0x7c tag with its total length.
     */
    public byte[] toBytes2()
    {
        FluentOutputStream fos = new FluentOutputStream();

        for (Map.Entry<SeosTag, byte[]> entry : entries.entrySet())
        {
            fos.write(entry.getKey().toBytes()).writeLength(entry.getValue().length).write(entry.getValue());
        }

        byte[] data = fos.toByteArray();

        return new FluentOutputStream().write(authTemplateTag.toBytes()).writeLength(data.length).write(data).toByteArray();
    }

    public boolean hasTag(SeosTag tag)
    {
        return entries.containsKey(tag);
    }

    /**
     * Looks the tag up in the map. A missing tag reaches ArrayUtils.copy as null, so call hasTag
     * first when absence matters.
     */
    public byte[] getTagValue(SeosTag tag)
    {
        return ArrayUtils.copy(entries.get(tag));
    }

    /**
     * Tag and value pair that carries parsed objects into the list constructor. Its accessors are
     * static and take the entry as an argument.
     */
    public static class Entry
    {
        private final SeosTag tag;
        private final byte[] value;

        public Entry(SeosTag tag, byte[] data)
        {
            this.tag = tag;
            this.value = ArrayUtils.copy(data);
        }

        public static SeosTag getTag(AuthTemplate.Entry entry)
        {
            return entry.tag;
        }

        /**
         * Returns the stored array itself, so the list constructor puts that same array into the
         * map.
         */
        public static byte[] getValue(AuthTemplate.Entry entry)
        {
            return entry.value;
        }
    }

}
