package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public final class Oid extends WritableSeosObjectBase {

    /**
     * Whether the OID is a full object identifier or a relative one.
     */
    public enum Type {
        /**
         * 0x06 and 0x0D are the ASN.1 universal tags for OBJECT IDENTIFIER and RELATIVE-OID.
         */
        FULL(ENABLED_OID_TAG),
        RELATIVE(RELATIVEOID_TAG);

        private final SeosTag seosTag;

        Type(SeosTag seosTag) {
            this.seosTag = seosTag;
        }

        SeosTag seosTag() {
            return seosTag;
        }
    }

    public enum State {
        ENABLED,
        ENABLED_ONE_USE,
        DISABLED
    }

    private final Type type;
    private final State state;

    /**
     * OID data of at most 30 bytes.
     *
     * @param derEncodedValue DER encoded OID value.
     */
    public Oid(byte[] derEncodedValue) {
        this(Type.FULL, derEncodedValue);
        // The length check can only follow the this() call, so the object is built before a value
        // longer than 30 bytes is rejected.
        DataValidator.length(derEncodedValue, 0, MAX_OID_DATA_SIZE, "derEncodedValue");
    }

    /**
     * @param type of OID, {@link Type#FULL} or {@link Type#RELATIVE}.
     * @param value Value of the OID.
     */
    public Oid(Type type, byte[] value) {
        this(type, value, State.ENABLED);
    }

    Oid(Type type, byte[] value, State state) {
        // The tag comes only from type, so a disabled or one-use OID parsed from 0xD6 or 0xD1 is
        // written back under 0x06; its state is held only in this object.
        super(type.seosTag(), value, true, AmrObjectPriority.OID_PRIORITY);
        this.type = type;
        this.state = state;
    }

    /**
     * Builds a new Oid with the same type and state and its own copy of the data bytes.
     */
    public static Oid copyOf(Oid candidate) {
        return new Oid(
                candidate.type,
                Arrays.copyOf(candidate.seosData(), candidate.seosData().length),
                candidate.state
        );
    }

    public static Oid fromDotNotation(String dotNotation) {
        ASN1ObjectIdentifier asn1ObjectIdentifier = null;
        try {
            asn1ObjectIdentifier = new ASN1ObjectIdentifier(dotNotation);
            // The DER encoding carries the 0x06 tag and length, so SeosInputStream can recognise
            // it and the result is cast to Oid. Only IOException is wrapped.
            SeosInputStream stream = new SeosInputStream(asn1ObjectIdentifier.getEncoded("DER"));

            return (Oid) stream.readObject();
        } catch (IOException e) {
            throw new SeosException("Failed to parse OID dot notation", e);
        }
    }

    public Type oidType() {
        return this.type;
    }

    public State oidState() {
        return state;
    }

    public String dataAsHex() {
        return HexUtils.toHex(this.seosData());
    }

    /**
     * @return If the OID is enabled or disabled.
     */
    public boolean active() {
        // A one-use OID still counts as active; only DISABLED is inactive.
        return this.state == State.ENABLED || this.state == State.ENABLED_ONE_USE;
    }

    /**
     * @return If the OID is relative or full.
     */
    public boolean relative() {
        // Decided by the tag, not the state. Since the tag is set from the type, this matches
        // checking for type RELATIVE.
        return this.seosTag().tag() == RELATIVEOID_TAG.tag();
    }

    public String toDotNotation() {
        // Passes the full TLV encoding so BouncyCastle can read the tag and length.
        return ASN1ObjectIdentifier.getInstance(this.tlvEncode()).getId();
    }

    @Override
    public String toString() {
        return "Oid{" +
                "type=" + type +
                ", state=" + state +
                ", value=" + HexUtils.toHex(this.seosData()) +
                '}';
    }

    static final SeosTag ENABLED_OID_TAG = new SeosTag(0x06);
    static final SeosTag RELATIVEOID_TAG = new SeosTag(0x0D);
    static final SeosTag DISABLED_OID_TAG = new SeosTag(0xD6);
    final static SeosTag ENABLED_ONE_TIME_OID_TAG = new SeosTag(0xD1);
    private static final int MAX_OID_DATA_SIZE = 30;

    static class Parser implements Parsable<Oid> {

        @Override
        public Oid parse(SeosTag tag, SeosTag nestedTag, byte[] data) {
            // Only the enabled tag goes through the public constructor and its 30-byte limit. The
            // other two tags build a FULL Oid directly with their state.
            if (tag.equals(ENABLED_OID_TAG)) {
                return new Oid(data);
            } else if (tag.equals(DISABLED_OID_TAG)) {
                return new Oid(Type.FULL, data, State.DISABLED);
            } else if (tag.equals(ENABLED_ONE_TIME_OID_TAG)) {
                return new Oid(Type.FULL, data, State.ENABLED_ONE_USE);
            } else {
                throw new IllegalStateException("Oid.Parser can't handle tag: " + tag.toHexString());
            }
        }

        @Override
        public boolean canParse(SeosTag tag, SeosTag nestedTag, byte[] data) {
            // The relative tag 0x0D is not among these, so this parser never yields a RELATIVE
            // Oid.
            return tag.equals(DISABLED_OID_TAG) || tag.equals(ENABLED_OID_TAG) ||
                    tag.equals(ENABLED_ONE_TIME_OID_TAG);
        }
    }
}
