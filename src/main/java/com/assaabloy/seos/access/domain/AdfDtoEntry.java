/*
 * Holds one ADF object with its tag kept as an int and its bytes as a hex string, plus a type that
 * says whether it is plain data or a keyset carrying protected keys. The static factories build
 * each kind, and the getters convert back to a SeosTag and bytes.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.Collections;
import java.util.List;

public class AdfDtoEntry {

    public enum Type {
        DATA, KEYSET
    }

    private Type type;
    private int tag;
    private String value;
    private List<AdfKeysetProtectedKey> keys;

    private AdfDtoEntry() {
    }

    private AdfDtoEntry(Type type, SeosTag tag, byte[] value, List<AdfKeysetProtectedKey> keys) {
        this.type = type;
        this.tag = tag.tag();
        // The value is stored hex-encoded, and getValue decodes it from hex on every call.
        this.value = HexUtils.toHex(value);
        this.keys = keys;
    }

    public static AdfDtoEntry data(SeosTag tag, byte[] value) {
        // Data entries carry an empty key list rather than null.
        return new AdfDtoEntry(Type.DATA, tag, value, Collections.emptyList());
    }

    public static AdfDtoEntry keyset(SeosTag tag, byte[] value, List<AdfKeysetProtectedKey> keys) {
        return new AdfDtoEntry(Type.KEYSET, tag, value, keys);
    }

    public static AdfDtoEntry akeKeyset(SeosTag tag, byte[] value, AdfKeysetProtectedKey key) {
        // An AKE keyset is a keyset entry with exactly one protected key.
        return new AdfDtoEntry(Type.KEYSET, tag, value, Collections.singletonList(key));
    }

    public SeosTag seosTag() {
        // Builds a new SeosTag from the stored int on each call.
        return new SeosTag(tag);
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public byte[] getValue() {
        return HexUtils.toBytes(value);
    }

    public void setValue(byte[] value) {
        this.value = HexUtils.toHex(value);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public List<AdfKeysetProtectedKey> getKeys() {
        return keys;
    }

    public void setKeys(List<AdfKeysetProtectedKey> keys) {
        this.keys = keys;
    }
}
