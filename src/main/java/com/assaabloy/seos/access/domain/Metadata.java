package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ArrayUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.Strings;

/**
 * Credential metadata collection.
 */
public class Metadata extends WritableSeosObjectBase {
    /**
     * Supported credential types for virtual card.
     */
    public enum CredentialType {
        SEOS((byte) 0x00),
        MIFARE((byte) 0x01),
        ICLASS((byte) 0x02);

        private final byte code;

        private CredentialType(byte code) {
            this.code = code;
        }

        /**
         * @return byte encoded code
         */
        byte code() {
            return this.code;
        }

        static CredentialType parse(final byte[] data) {
            if (data.length != 1) {
                throw new IllegalArgumentException("Invalid octet length");
            }

            byte code = data[0];
            for (CredentialType type : CredentialType.values()) {
                if (type.code == code) {
                    return type;
                }
            }

            return SEOS;
        }
    }

    static public final SeosTag METADATA_TAG = new SeosTag(0xFF41);

    private final MetadataFormat format;

    private final byte[] oid;
    private final CredentialType credentialType;

    private final String externalId;
    private final String label;
    private final Calendar beginDate;
    private final Calendar endDate;

    private final String configUrl;
    private final String issuer;
    private final String type;
    private final String cardNumber;

    private final Map<Integer, byte[]> additionalFields;

    /**
     * User of builder.
     * @param format Format of data.
     * @param oid oid.
     * @param credentialType credential type.
     * @param externalId external id.
     * @param label human readable label.
     * @param beginDate begin date.
     * @param endDate end date.
     * @param configUrl configuration URL.
     * @param issuer credential issuer.
     * @param type credential type.
     * @param cardNumber card number.
     * @param additionalFields additional data collection.
     */
    Metadata(
            MetadataFormat format,
            byte[] oid,
            CredentialType credentialType,
            String externalId,
            String label,
            Calendar beginDate,
            Calendar endDate,
            String configUrl,
            String issuer,
            String type,
            String cardNumber,
            Map<Integer, byte[]> additionalFields) {
        super(METADATA_TAG, new byte[0], false, AmrObjectPriority.RESERVED_TAGS_PRIORITY);

        this.format = format;
        this.oid = ArrayUtils.copy(oid);
        this.credentialType = credentialType;
        this.externalId = externalId;
        this.label = label;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.configUrl = configUrl;
        this.issuer = issuer;
        this.type = type;
        this.cardNumber = cardNumber;
        this.additionalFields = additionalFields;
    }

    /**
     * Returns the OID.
     *
     * @return A copy of the OID bytes.
     */
    public byte[] oid() {
        return ArrayUtils.copy(this.oid);
    }

    /**
     * Returns credential type.
     *
     * @return CredentialType
     */
    public CredentialType credentialType() {
        return this.credentialType;
    }

    /**
     * Returns external id.
     *
     * @return String.
     */
    public String externalId() {
        return this.externalId;
    }

    /**
     * Returns label.
     *
     * @return String.
     */
    public String label() {
        return this.label;
    }

    /**
     * Returns begin date.
     *
     * @return Begin date.
     */
    public Calendar beginDate() {
        return this.beginDate;
    }

    /**
     * Returns end date.
     *
     * @return End date.
     */
    public Calendar endDate() {
        return this.endDate;
    }

    /**
     * Returns configuration URL.
     *
     * @return Configuration URL.
     */
    public String configUrl() {
        return this.configUrl;
    }

    /**
     * Returns read back URL.
     *
     * @return Read back URL.
     */
    public String readbackUrl() {
        return additionalFieldAsString(0x0A);
    }

    /**
     * Returns issuer.
     *
     * @return Issuer.
     */
    public String issuer() {
        return this.issuer;
    }

    /**
     * Returns credential type.
     *
     * @return Credential type.
     */
    public String type() {
        return this.type;
    }

    /**
     * Returns card number.
     *
     * @return Card number.
     */
    public String cardNumber() {
        return this.cardNumber;
    }

    /**
     * Returns additional field.
     *
     * @param tagNumber Additional field tag.
     * @return Additional field value.
     */
    public byte[] additionalField(int tagNumber) {
        return this.additionalFields.get(tagNumber >= 0x80 && tagNumber <= 0x9F ? tagNumber - 0x80 : tagNumber);
    }

    /**
     * Returns additional field as a string.
     *
     * @param tagNumber Additional field tag.
     * @return Additional field value.
     */
    public String additionalFieldAsString(int tagNumber) {
        byte[] data = additionalField(tagNumber);
        return data != null ? Strings.fromUTF8ByteArray(data) : null;
    }

    /**
     * Returns all additional fields.
     *
     * @return Additional fields.
     */
    Map<Integer, byte[]> additionalFields() {
        return Collections.unmodifiableMap(this.additionalFields);
    }

    /**
     * Encode data.
     * {@inheritDoc}
     */
    @Override
    public byte[] seosData() {
        return format.encodeContent(this);
    }

    /**
     * Builder of mutable credential state.
     */
    public static class Builder {

        private final MetadataFormat format;

        private byte[] oid;
        private CredentialType credentialType = CredentialType.SEOS;
        private String externalId;
        private String label;
        private Calendar beginDate;
        private Calendar endDate;

        private String configUrl;
        private String issuer;
        private String type;
        private String cardNumber;

        private Map<Integer, byte[]> additionalFields = new HashMap<>();

        /**
         * Defines the format of the metadata.
         *
         * @param format Format, see {@link MetadataFormat}
         *
         */
        public Builder(MetadataFormat format) {
            this.format = format;
        }

        /**
         * Object identifier.
         *
         * @param oid The object identifier.
         * @return Builder.
         */
        public Builder withOid(byte[] oid) {
            this.oid = ArrayUtils.copy(oid);

            return this;
        }

        public Builder withCredentialType(CredentialType credentialType) {
            this.credentialType = credentialType;

            return this;
        }

        /**
         * Add external ID.
         *
         * @param externalId External ID.
         * @return Builder.
         */
        public Builder withExternalId(String externalId) {
            this.externalId = externalId;

            return this;
        }

        /**
         * Add label.
         *
         * @param label The label.
         * @return Builder.
         */
        public Builder withLabel(String label) {
            this.label = label;

            return this;
        }

        /**
         * Add begin date.
         *
         * @param beginDate Begin date.
         * @return Builder.
         */
        public Builder withBeginDate(Calendar beginDate) {
            this.beginDate = beginDate;

            return this;
        }

        /**
         * Add end date.
         *
         * @param endDate End date.
         * @return Builder.
         */
        public Builder withEndDate(Calendar endDate) {
            this.endDate = endDate;

            return this;
        }

        /**
         * Add configuration URL.
         *
         * @param configUrl Configuration URL.
         * @return Builder.
         */
        public Builder withConfigUrl(String configUrl) {
            this.configUrl = configUrl;

            return this;
        }

        /**
         * Add issuer.
         *
         * @param issuer Issuer.
         * @return Builder.
         */
        public Builder withIssuer(String issuer) {
            this.issuer = issuer;

            return this;
        }

        /**
         * Add type.
         *
         * @param type Type.
         * @return Builder.
         */
        public Builder withType(String type) {
            this.type = type;

            return this;
        }

        /**
         * Add card number.
         *
         * @param cardNumber Card number.
         * @return Builder.
         */
        public Builder withCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;

            return this;
        }

        /**
         * Add Proprietary data.
         *
         * @param tagNumber Tag number.
         * @param data Data.
         * @return Builder.
         */
        public Builder withAdditionalField(int tagNumber, byte[] data) {
            if (tagNumber > 0x1F)
                throw new IllegalArgumentException("Tag number must not be higher than 0x1F");

            if (MetadataFormat.isReservedTag(tagNumber))
                throw new IllegalArgumentException("Tag " + Integer.toHexString(tagNumber) + " is reserved");

            if (this.additionalFields.containsKey(tagNumber))
                throw new IllegalArgumentException("Tag " + Integer.toHexString(tagNumber) + " is already defined");

            this.additionalFields.put(tagNumber, data);

            return this;
        }

        /**
         * Build credential metadata collection.
         *
         * @return Credential metadata collection.
         */
        public Metadata build() {
            return new Metadata(
                    this.format,
                    this.oid,
                    this.credentialType,
                    this.externalId,
                    this.label,
                    this.beginDate,
                    this.endDate,
                    this.configUrl,
                    this.issuer,
                    this.type,
                    this.cardNumber,
                    new HashMap<>(this.additionalFields));
        }
    }

    static class Parser implements Parsable<Metadata> {
        @Override
        public Metadata parse(SeosTag seosTag, SeosTag parentTag, final byte[] data) {

            for (MetadataFormat format : MetadataFormat.values()) {
                try {
                    return format.parseContent(data);
                } catch (Exception e) {
                    // Try next
                }
            }

            // Fall back to the specification format
            return MetadataFormat.SPECIFICATION.parseContent(data);
        }

        @Override
        public boolean canParse(SeosTag seosTag, SeosTag parentTag, byte[] data) {
            return seosTag.equals(METADATA_TAG);
        }
    }
}
