/*
 * Encodes credential metadata as a run of DER implicitly tagged fields and parses such a run back
 * into a Metadata builder. Each enum constant shifts every field's tag number by its own offset.
 * encodeContent writes the standard fields in a fixed order, skips optional ones that are null or
 * empty, and then appends any additional fields. parseContent reads tagged objects one by one, and
 * readMetadataField maps each tag, less the offset, to a builder setter or to an additional field.
 * Dates are written as UTC times and read back through a two-digit field parser with a US text
 * fallback; both paths give UTC calendars.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERVisibleString;
import org.bouncycastle.util.Strings;

public enum MetadataFormat {

    /**
     * Metadata format according to SEOS specification. Tag offset is 0.
     */
    SPECIFICATION(0),

    /**
     * Offset -1 moves every field down one tag number, so credential type is written and read
     * under tag 0. The OID, whose tag would compute to -1, is never written.
     */
    @Deprecated
    SEOS_TSM(-1);

    /**
     * Added to each field constant when encoding and subtracted from each tag number when parsing,
     * so encoding and parsing with the same constant agree.
     */
    private final int tagOffset;

    MetadataFormat(int tagOffset) {
        this.tagOffset = tagOffset;
    }

    int tagOffset() {
        return tagOffset;
    }

    byte[] encodeContent(Metadata metadata) {
        try {
            // All fields go into one buffer with no enclosing SEQUENCE, so the result is just the
            // tagged objects one after another.
            ByteArrayOutputStream encModel = new ByteArrayOutputStream();
            DEROutputStream asn1OutModel = new DEROutputStream(encModel);

            if (metadata.oid() != null && this != SEOS_TSM) {
                // OID is omitted for SEOS_TSM
                asn1OutModel.writeObject(
                        new DERTaggedObject(false, tagOffset + OID_TAG, new DEROctetString(metadata.oid()))
                );
            }

            // Credential type is always written, as its integer code; with implicit tagging
            // (false) the context tag replaces the INTEGER tag.
            asn1OutModel.writeObject(
                    new DERTaggedObject(false, tagOffset + CREDENTIAL_TYPE_TAG,
                            new ASN1Integer(metadata.credentialType().code()))
            );

            // External ID, issuer and type are always written, and a null becomes an empty string.
            // Label, config URL and card number are instead skipped when null or empty.
            asn1OutModel.writeObject(
                    new DERTaggedObject(
                            false, tagOffset + EXTERNAL_ID_TAG, new DERVisibleString(nullSafeString(metadata.externalId()))
                    )
            );

            if (metadata.label() != null && metadata.label().length() != 0) {
                asn1OutModel.writeObject(
                        new DERTaggedObject(false, tagOffset + LABEL_TAG, new DERVisibleString(nullSafeString(metadata.label())))
                );
            }

            // Calendar.getTime() gives the instant, so the time zone of the caller's calendar does
            // not change the encoded UTC time.
            if (metadata.beginDate() != null) {
                asn1OutModel.writeObject(
                        new DERTaggedObject(false, tagOffset + BEGIN_DATE_TAG, new DERUTCTime(metadata.beginDate().getTime()))
                );
            }

            if (metadata.endDate() != null) {
                asn1OutModel.writeObject(
                        new DERTaggedObject(false, tagOffset + END_DATE_TAG, new DERUTCTime(metadata.endDate().getTime()))
                );
            }

            if (metadata.configUrl() != null && metadata.configUrl().length() != 0) {
                asn1OutModel.writeObject(
                        new DERTaggedObject(false, tagOffset + CONFIG_URL_TAG,
                                new DERPrintableString(nullSafeString(metadata.configUrl())))
                );
            }

            asn1OutModel.writeObject(
                    new DERTaggedObject(false, tagOffset + ISSUER_TAG, new DERVisibleString(nullSafeString(metadata.issuer())))
            );

            asn1OutModel.writeObject(
                    new DERTaggedObject(false, tagOffset + TYPE_TAG, new DERVisibleString(nullSafeString(metadata.type())))
            );

            if (metadata.cardNumber() != null && metadata.cardNumber().length() != 0) {
                asn1OutModel.writeObject(
                        new DERTaggedObject(
                                false, tagOffset + CARD_NUMBER_TAG, new DERVisibleString(nullSafeString(metadata.cardNumber()))
                        )
                );
            }

            // Additional fields follow all standard ones in the map's iteration order, each
            // shifted by the same offset and written as raw octets. Their keys are not checked
            // against the reserved tags here.
            for (Map.Entry<Integer, byte[]> pair : metadata.additionalFields().entrySet()) {
                asn1OutModel.writeObject(
                        new DERTaggedObject(false, tagOffset + pair.getKey(), new DEROctetString(pair.getValue()))
                );
            }

            return encModel.toByteArray();
        } catch (IOException e) {
            // A DER writing failure is rethrown unchecked, so callers need not declare
            // IOException.
            throw new IllegalStateException("Failed to DER encode metadata", e);
        }
    }

    private String nullSafeString(String value) {
        return value != null ? value : "";
    }

    /**
     * Builds a UTC calendar with seconds and milliseconds zeroed. Month is zero-based as
     * Calendar.MONTH expects, so parseDerUtcTime passes the two-digit month minus one.
     */
    static Calendar createCalendar(int year, int month, int day, int hours, int minutes) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    Metadata parseContent(byte[] data) {
        ASN1InputStream asn1InModel = null;
        // The builder is tied to this format, and fields are set in the order they appear in the
        // data.
        Metadata.Builder metadataBuilder = new Metadata.Builder(this);

        try {
            asn1InModel = new ASN1InputStream(data);
            DERTaggedObject derTaggedObject;

            // readObject returns null at the end of the data, which ends the loop. An element that
            // is not a tagged object fails the cast with a ClassCastException, which is not
            // wrapped.
            while ((derTaggedObject = (DERTaggedObject) asn1InModel.readObject()) != null) {
                // Implicit tagging drops the universal type, so each field's content comes back as
                // an octet string and is read according to its tag.
                DEROctetString derOctetString = (DEROctetString) derTaggedObject.getObject();

                readMetadataField(metadataBuilder, derTaggedObject, derOctetString);
            }
        } catch (IOException e) {
            // I/O failures are wrapped together with the input shown as hex.
            throw new SeosException("Failed to read metadata from stream, data: " + HexUtils.toHex(data), e);
        } finally {
            // The stream is closed even on failure, and an error while closing is ignored so it
            // cannot replace the original exception.
            if (asn1InModel != null) {
                try {
                    asn1InModel.close();
                } catch (IOException ignored) {
                }
            }
        }
        return metadataBuilder.build();
    }

    private void readMetadataField(Metadata.Builder metadataBuilder,
                                   DERTaggedObject derTaggedObject, DEROctetString derOctetString) {
        // Removes the offset before matching: for SEOS_TSM (offset -1), tag 0 becomes 1 and is
        // read as credential type.
        switch (derTaggedObject.getTagNo() - tagOffset) {
            case OID_TAG:
                metadataBuilder.withOid(derOctetString.getOctets());
                break;
            case CREDENTIAL_TYPE_TAG:
                // Credential type arrives as the raw INTEGER content bytes, and
                // CredentialType.parse receives them undecoded.
                metadataBuilder.withCredentialType(Metadata.CredentialType.parse(derOctetString.getOctets()));
                break;
            case EXTERNAL_ID_TAG:
                metadataBuilder.withExternalId(visibleStringValue(derOctetString));
                break;
            case LABEL_TAG:
                metadataBuilder.withLabel(visibleStringValue(derOctetString));
                break;
            case BEGIN_DATE_TAG:
                metadataBuilder.withBeginDate(parseDate(derOctetString));
                break;
            case END_DATE_TAG:
                metadataBuilder.withEndDate(parseDate(derOctetString));
                break;
            case CONFIG_URL_TAG:
                // Config URL is decoded one character per byte, the same way as the visible string
                // fields.
                metadataBuilder.withConfigUrl(Strings.fromByteArray(derOctetString.getOctets()));
                break;
            case ISSUER_TAG:
                metadataBuilder.withIssuer(visibleStringValue(derOctetString));
                break;
            case TYPE_TAG:
                metadataBuilder.withType(visibleStringValue(derOctetString));
                break;
            case CARD_NUMBER_TAG:
                metadataBuilder.withCardNumber(visibleStringValue(derOctetString));
                break;
            default:
                // Any tag outside 0 to 9 after the offset, such as 10 or 11, is kept as an
                // additional field under its offset-free number, so it re-encodes to the same tag.
                metadataBuilder.withAdditionalField(derTaggedObject.getTagNo() - tagOffset, derOctetString.getOctets());
        }
    }

    private Calendar parseDate(DEROctetString derOctetString) {
        // An empty date field yields null, which leaves that date unset.
        if (derOctetString.getOctets().length == 0) {
            return null;
        }
        String s = new String(derOctetString.getOctets(), CHARSET);
        try {
            // The UTC time form is tried first. Any failure, including a NumberFormatException
            // from nextInt, falls through to the US text form.
            return parseDerUtcTime(new DERUTCTime(s));
        } catch (Exception e1) {
            try {
                // The formatter has no time zone set, so the text is read in the JVM default zone
                // and only the resulting instant is placed in a UTC calendar. A ParseException is
                // rethrown as IllegalArgumentException.
                Date date = new SimpleDateFormat("M/dd/yyyy hh:mm:ss aa", Locale.US).parse(s);
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTime(date);
                return calendar;
            } catch (ParseException e2) {
                throw new IllegalArgumentException(e2);
            }
        }
    }

    private String visibleStringValue(DEROctetString derOctetString) {
        return Strings.fromByteArray(derOctetString.getOctets());
    }

    private Calendar parseDerUtcTime(DERUTCTime derTime) {
        CharSequence t = derTime.getTime();
        int index = 0;

        // Reads five consecutive two-character fields from the start of the time string: year,
        // month, day, hour, minute; seconds and any zone suffix are ignored. The year is 2000 plus
        // two digits, so 99 becomes 2099, and month 07 becomes Calendar month 6.
        int year = nextInt(t, index) + 2000;
        index += 2;
        int month = nextInt(t, index) - 1;
        index += 2;
        int day = nextInt(t, index);
        index += 2;
        int hours = nextInt(t, index);
        index += 2;
        int minutes = nextInt(t, index);
        return MetadataFormat.createCalendar(year, month, day, hours, minutes);
    }

    private int nextInt(CharSequence asciiString, int index) {
        // Parses exactly DER_UTC_TIME_FIELD_LENGTH characters starting at index. A string shorter
        // than index plus 2 throws, and parseDate catches that.
        return Integer.parseInt(asciiString.subSequence(index, index + DER_UTC_TIME_FIELD_LENGTH).toString());
    }

    /**
     * True only for the standard field numbers 0 to 9. Tags 10 and 11 are not reserved and travel
     * as additional fields.
     */
    static boolean isReservedTag(int tag) {
        return RESERVED_TAGS.contains(tag);
    }

    /**
     * Turns date bytes into text before either date form is tried.
     */
    private static final Charset CHARSET = Charset.forName("UTF-8");
    /**
     * Field numbers before the offset is applied; as compile-time constants they can serve as
     * switch labels in readMetadataField even though they are declared below it.
     */
    private static final int OID_TAG = 0;
    private static final int CREDENTIAL_TYPE_TAG = 1;
    private static final int EXTERNAL_ID_TAG = 2;
    private static final int LABEL_TAG = 3;
    private static final int BEGIN_DATE_TAG = 4;
    private static final int END_DATE_TAG = 5;
    private static final int CONFIG_URL_TAG = 6;
    private static final int ISSUER_TAG = 7;
    private static final int TYPE_TAG = 8;
    private static final int CARD_NUMBER_TAG = 9;
    /**
     * These lie outside RESERVED_TAGS, so they are encoded and parsed through the
     * additional-fields path.
     */
    public static final int READBACK_URL_TAG = 10;
    public static final int PRE_ISSUANCE_WORK_ORDER_TAG = 10;
    public static final int ICE_NUMBER_TAG = 11;

    private static final List<Integer> RESERVED_TAGS =
            Arrays.asList(OID_TAG, CREDENTIAL_TYPE_TAG, EXTERNAL_ID_TAG, LABEL_TAG,
                    BEGIN_DATE_TAG, END_DATE_TAG, CONFIG_URL_TAG, ISSUER_TAG, TYPE_TAG, CARD_NUMBER_TAG);

    private static final int DER_UTC_TIME_FIELD_LENGTH = 2;
}
