/*
 * Builds the Seos OTP object under tag FF47. Its data is a run of implicitly tagged context items
 * for counter, secret and an optional format, each holding either a value or a reference to
 * another object. Builder collects the items, each at most once, and formatHotp encodes them.
 * OtpParser reads the items back in order through OtpItem, which splits a tag number into its item
 * number and reference flag.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * OTP object made of a counter, a secret and an optional format item.
 */
public class Otp
        extends WritableSeosObjectBase
        implements WritableSeosObject {

    public static final SeosTag OTP_TAG = new SeosTag(0xFF47);

    public final static byte[] NEXT_OTP_VALUE_SELECTOR = HexUtils.toBytes("8F80");
    public final static byte[] COUNTER_VALUE_SELECTOR = HexUtils.toBytes("8080");

    private Otp(OtpItem... otpItems) {
        super(OTP_TAG, formatHotp(otpItems), false, AmrObjectPriority.RESERVED_TAGS_PRIORITY);
    }

    /**
     * Builds the B-TLV structure of the Otp object.
     */
    private static byte[] formatHotp(OtpItem... otpItems) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ASN1OutputStream stream = new ASN1OutputStream(byteArrayOutputStream);
        try {
            // Items are written in argument order and null ones are skipped, so a missing format
            // leaves only counter and secret. A tag number under 31 gives one tag byte, 0x80 plus
            // the number: a counter value is 0x80, a referenced counter 0x90 and a referenced
            // secret 0x91.
            for (OtpItem item : otpItems) {
                if (item != null) {
                    stream.writeObject(new DERTaggedObject(
                            false,
                            item.tagNumber(),
                            new DEROctetString(item.data())
                    ));
                }
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw new SeosException(e);
        }
    }

    public static class Builder {

        private static final int COUNTER_TAG_NO = 0x0;
        private static final int SECRET_TAG_NO = 0x1;
        private static final int FORMAT_TAG_NO = 0x2;

        private OtpItem counterItem;
        private OtpItem secretItem;
        private OtpItem formatItem;

        public Otp build() {
            // Counter and secret are required. Format may be null and is then omitted from the
            // encoding.
            DataValidator.notNull(counterItem, "Counter");
            DataValidator.notNull(secretItem, "Secret");
            return new Otp(counterItem, secretItem, formatItem);
        }

        /**
         * Sets the HOTP counter value, encoded as 8 bytes.
         *
         * @param counterValue counter value
         * @return this builder instance
         */
        public Builder withCounter(long counterValue) {
            verifyNotSet(counterItem, "Counter");
            // Stored as 8 big-endian bytes, ByteBuffer's default order, so counter 1 becomes 00 00
            // 00 00 00 00 00 01.
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.putLong(counterValue);
            this.counterItem = new OtpItem(COUNTER_TAG_NO, false, buffer.array());
            return this;
        }

        public Builder withCounter(SeosTag claimTag) {
            verifyNotSet(counterItem, "Counter");
            // Stores the claim tag's bytes instead of a value and marks the item as a reference,
            // which gives tag number 0x10.
            this.counterItem = new OtpItem(COUNTER_TAG_NO, true, claimTag.toBytes());
            return this;
        }

        /**
         * Sets the secret used for hashing the HOTP.
         *
         * @param secret value of the secret
         * @return this builder instance
         */
        public Builder withSecret(byte[] secret) {
            verifyNotSet(secretItem, "Secret");
            this.secretItem = new OtpItem(SECRET_TAG_NO, false, secret);
            return this;
        }

        public Builder withSecret(KeyNumber keyNumber) {
            verifyNotSet(secretItem, "Secret");
            // The secret names a key by its tag bytes, so no key bytes are placed in the object.
            // The tag number becomes 0x11.
            this.secretItem = new OtpItem(SECRET_TAG_NO, true, keyNumber.seosTag().toBytes());
            return this;
        }

        /**
         * Assigns a formatter how the HOTP is presented.
         *
         * @param format of the hash return value
         * @return this builder instance
         */
        public Builder withFormat(OtpFormat format) {
            verifyNotSet(formatItem, "Format");
            // Writes the single format byte: 0 for a raw hash, or the digit count from 6 to 9.
            this.formatItem = new OtpItem(FORMAT_TAG_NO, false, format.encoded());
            return this;
        }

        public Builder withFormat(SeosTag claimTag) {
            verifyNotSet(formatItem, "Format");
            this.formatItem = new OtpItem(FORMAT_TAG_NO, true, claimTag.toBytes());
            return this;
        }

        /**
         * Each item may be set once, whether by value or by reference; a second call throws.
         */
        private void verifyNotSet(OtpItem currentValue, String name) {
            if (currentValue != null) {
                throw new IllegalArgumentException(name + " has already been specified.");
            }
        }
    }

    private static class OtpItem {

        /**
         * Bit 0x10 marks a reference and is kept apart from the 4-bit item number.
         */
        private static final int REFERENCE_OFFSET = 0x10;
        // Tag for in ASN.1 structure has numbering between 0 and 15. A reference has an additional 16 value
        private static final int OTP_TAG_NUMBER_FILTER = 0xF;

        private final int tagNumber;
        private final boolean reference;
        private final byte[] data;

        OtpItem(SeosObject seosObject) {
            // Splits a parsed tag number: 0x11 gives item number 1 and reference true, and
            // tagNumber() rebuilds 0x11, so a parsed item re-encodes under the same tag.
            this.tagNumber = seosObject.seosTag().tagNumber() & OTP_TAG_NUMBER_FILTER;
            this.reference = (seosObject.seosTag().tagNumber() & REFERENCE_OFFSET) != 0;
            this.data = seosObject.seosData();
        }

        OtpItem(int tagNumber, boolean reference, byte[] data) {
            this.tagNumber = tagNumber;
            this.reference = reference;
            this.data = ArrayUtils.copy(data);
        }

        int tagNumber() {
            return this.tagNumber + (reference ? REFERENCE_OFFSET : 0);
        }

        byte[] data() {
            return ArrayUtils.copy(this.data);
        }
    }

    static class OtpParser implements Parsable<Otp> {

        @Override
        public Otp parse(SeosTag tag, SeosTag nestedTag, byte[] data) {
            SeosInputStream stream = new SeosInputStream(data);
            try {
                // Items are taken by position, counter then secret, without checking their tag
                // numbers. A third object, if present, becomes the format, and nothing after it is
                // read.
                OtpItem counter = new OtpItem(stream.readObject());
                OtpItem secret = new OtpItem(stream.readObject());
                SeosObject seosObject = stream.readObject();
                if(seosObject != null) {
                    OtpItem format = new OtpItem(seosObject);
                    return new Otp(counter, secret, format);
                } else {
                    return new Otp(counter, secret);
                }
            } catch (IOException e) {
                throw new SeosException("Failed to parse OTP", e);
            }
        }

        @Override
        public boolean canParse(SeosTag tag, SeosTag nestedTag, byte[] data) {
            // Matches on the outer tag alone; the nested tag and data are not checked.
            return tag.equals(OTP_TAG);
        }
    }
}
