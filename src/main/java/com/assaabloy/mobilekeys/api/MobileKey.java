/*
 * Presents a read-only view of one mobile key, combining the key object's identifier and
 * activation flag with the metadata stored for it. The constructor copies the main metadata values
 * into fields once, but keeps the Metadata object for additional-field lookups. toString caches a
 * bracketed text of the main fields, and equals and hashCode compare that text. Two keys are
 * therefore equal when their identifier, activation and printed metadata match. supportsFeature
 * decides a capability from the key type's prefix.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

import java.util.Calendar;

/**
 * Information about a mobile key.
 */
public class MobileKey {

    /**
     * The only feature name supportsFeature recognizes; any other name yields false.
     */
    public static final String FEATURE_OTP = "OTP";

    private final MobileKeyIdentifier identifier;
    private final boolean activated;
    private final String externalId;
    private final String label;
    private final Calendar beginDate;
    private final Calendar endDate;
    private final String configurationURL;
    private final String issuer;
    private final String type;
    private final String cardNumber;
    private final String readbackURL;
    /**
     * Retained for getAdditionalMetadata and getAdditionalMetadataAsString, which read fields not
     * copied into this class.
     */
    private final Metadata metadata;
    private String stringRepresentation;

    public MobileKey(Oid seosKey, Metadata metadata) {
        // Identifier and activation come from the key object; every other value comes from
        // metadata.
        this.identifier = new MobileKeyIdentifier(seosKey);
        this.activated = seosKey.active();
        this.beginDate = metadata.beginDate();
        this.cardNumber = metadata.cardNumber();
        this.configurationURL = metadata.configUrl();
        this.endDate = metadata.endDate();
        this.externalId = metadata.externalId();
        this.issuer = metadata.issuer();
        this.label = metadata.label();
        this.type = metadata.type();
        this.readbackURL = metadata.readbackUrl();
        this.metadata = metadata;
    }

    /**
     * The dates are appended through Calendar.toString(), so the text, and with it equality,
     * depends on the full calendar state; additional metadata fields are not part of it.
     */
    private String stringRepresentation() {
        return "[identifier=" + this.identifier.value() + "] [activated=" + this.activated + "] [externalId=" + this.externalId + "] [label=" + this.label +
                "] [beginDate=" + this.beginDate + "] [endDate=" + this.endDate + "] [configurationURL=" + this.configurationURL + "] [issuer=" + this.issuer +
                "] [type=" + this.type  +"][cardNumber=" + this.cardNumber + "][readbackURL=" + this.readbackURL + "]";
    }

    @Override
    public String toString() {
        if (stringRepresentation == null) {
            stringRepresentation = stringRepresentation();
        }

        return stringRepresentation;
    }

    public MobileKeyIdentifier getIdentifier() {
        return identifier;
    }

    public boolean isActivated() {
        return activated;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getLabel() {
        return label;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the begin date of the key
     */
    public Calendar getBeginDate() {
        return beginDate;
    }

    /**
     * @return the end date of the key
     */
    public Calendar getEndDate() {
        return endDate;
    }

    public String getConfigurationURL() {
        return configurationURL;
    }

    /**
     * @return the number of the card to which the {@link MobileKey} belongs
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * @return the readback URL of the key
     */
    public String getReadbackURL() {
        return readbackURL;
    }

    /**
     * Get binary data of additional metadata field
     *
     * @return byte array of data
     */
    public byte[] getAdditionalMetadata(int number) {
        // Returns whatever Metadata holds for that field number; no range check happens here.
        return metadata.additionalField(number);
    }

    /**
     * Get String data of additional metadata field
     *
     * @return string data
     * @throws InvalidUtf8EncodingException if the data can not be read as a string
     */
    public String getAdditionalMetadataAsString(int number) {
        // Any exception from the string read, not only an encoding error, is rethrown as
        // InvalidUtf8EncodingException with the original as its cause.
        try {
            return metadata.additionalFieldAsString(number);
        } catch (Exception e) {
            throw new InvalidUtf8EncodingException("Tag data is not valid UTF-8", e);
        }
    }

    /**
     * @param featureName the feature name
     * @return true if the key supports the feature, false if not, or if feature name is null
     */
    public boolean supportsFeature(String featureName) {
        if (featureName == null){
            return false;
        }

        String keyType = getType();

        switch (featureName){
            case FEATURE_OTP:
                // For example, a type "08..." gives true, while a type "07..." or a null type
                // gives false.
                return keyType != null && keyType.startsWith("08"); // OTP
            default:
                return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the cached string form, which hashCode also hashes.
        return obj == this || obj instanceof MobileKey && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        if (stringRepresentation == null) {
            stringRepresentation = stringRepresentation();
        }

        return stringRepresentation.hashCode();
    }
}
