package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

/**
 * The SeosInputStream class provides functionality for reading SeosObjects from a byte[].
 *
 * @see SeosObject
 */
public final class SeosInputStream {

    private ASN1InputStream inputStream;
    private final List<Parsable> parsers;

    /**
     * @param input byte array with encoded SeosObjects
     */
    public SeosInputStream(byte[] input) {
        parsers = ParserFactory.registeredParsers();
        inputStream = new SeosASN1InputStream(ArrayUtils.copy(input));
    }

    /**
     * Prepend the parser, so it is tried before the registered ones.
     * A prepended parser could override the use for tags defined within the library.
     *
     * @param parser custom parser for read or parsing SeosObjects read from a byte array
     */
    public void addCustomDataParser(Parsable parser) {
        parsers.add(0, parser);
    }

    /**
     * The next SeosObject in the input stream.
     *
     * @return the SeosObject if any, or null if end-of-stream is reached.
     *
     * @throws IOException if parsing fails.
     */
    public SeosObject readObject() throws IOException {
        return readObject(null);
    }

    /**
     * The next SeosObject in the input stream with given tag.
     *
     * @param tag Tag to use for the SeosObject, overriding the actual tag in the read SeosObject
     * @return the SeosObject if any, or null if end-of-stream is reached.
     *
     * @throws IOException if parsing fails.
     */
    public SeosObject readObject(SeosTag tag) throws IOException {
        SeosObjectInput ASN1Obj = (SeosObjectInput) inputStream.readObject();
        if (ASN1Obj == null) {
            return null;
        }
        byte[] octets = ASN1Obj.getOctets();
        SeosTag seosTag = ASN1Obj.seosTag();
        SeosTag tagToUse = tag == null ? seosTag : tag; // Use SeosTag given, or run tests with the seosTag we decode from the data
        for (Parsable parser : parsers) {
            if(parser.canParse(tagToUse, seosTag, octets)) {
                return parser.parse(tagToUse, seosTag, octets);
            }
        }
        return new SeosObjectImpl(seosTag, octets);
    }

    SeosObject readRawObject() throws IOException {
        SeosObjectInput ASN1Obj = (SeosObjectInput) inputStream.readObject();
        if (ASN1Obj == null) {
            return null;
        }
        return new SeosObjectImpl(ASN1Obj.seosTag(), ASN1Obj.getOctets());
    }

    private static class SeosASN1InputStream extends ASN1InputStream {

        public SeosASN1InputStream(byte[] input) {
            super(input);
        }

        @Override
        public ASN1Primitive readObject() throws IOException
        {
            int tag = read();
            if (tag <= 0)
            {
                if (tag == 0)
                {
                    throw new IOException("unexpected end-of-contents marker");
                }

                return null;
            }

            //
            // calculate tag number
            //
            int tagNo = readTagNumber(this, tag);

            int length = readLength();

            if (length < 0) // indefinite length method
            {
                throw new IllegalStateException("indefinite length not supported");
            }

            return this.buildObject(tag, tagNo, length);
        }

        private int readTagNumber(InputStream s, int tag)
            throws IOException
        {
            int tagNo = tag & 0x1f;

            //
            // with tagged object tag number is bottom 5 bits, or stored at the start of the content
            //
            if (tagNo == 0x1f)
            {
                tagNo = 0;

                int b = s.read();

                while ((b >= 0) && ((b & 0x80) != 0))
                {
                    tagNo |= (b & 0x7f);
                    tagNo <<= 7;
                    b = s.read();
                }

                if (b < 0) {
                    throw new EOFException("EOF found inside tag value.");
                }

                tagNo |= (b & 0x7f);
            }

            return tagNo;
        }
        @Override
        protected ASN1Primitive buildObject(int tag, int tagNo, int length)
                throws IOException {
            DEROctetString deebString = (DEROctetString) super.buildObject(OCTET_STRING, 4, length);
            return new SeosObjectInput(tag, tagNo, deebString);
        }
    }

    private static class SeosObjectInput extends DEROctetString {
        private static final int TAG_NUMBER_FILTER = 0x1f;
        private static final int HIGH_BIT_FILTER = 0x80;

        private int tag;
        private int tagNo;

        SeosObjectInput(int tag, int tagNo, DEROctetString derString) {
            super(derString.getOctets());
            this.tag = tag;
            this.tagNo = tagNo;
        }

        SeosTag seosTag() {
            int seosTagNo = tag;
            if((tag & TAG_NUMBER_FILTER) == TAG_NUMBER_FILTER) {
                if((tagNo & ~(HIGH_BIT_FILTER - 1)) != 0) {
                    throw new SeosException("Seos supports max two byte tags");
                }
                seosTagNo = (seosTagNo << 8) + tagNo;
            }

            return new SeosTag(seosTagNo);
        }
    }

    private static class SeosObjectImpl extends SeosObjectBase {
        SeosObjectImpl(SeosTag seosTag, byte[] data) {
            super(seosTag, data);
        }

    }

}
