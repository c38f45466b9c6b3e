/*
 * Converts an Adf to and from a list of hex-backed entries. serialize walks the Adf's objects in
 * order and notifies AdfAware ones first. It turns each SymmetricKeysetObject into a keyset entry
 * whose keys are protected one by one, and every other object into a data entry. deserialize runs
 * the other way: keyset entries have their keys unwrapped and become GenericKeysetObject
 * instances, and other entries go to the first registered parser that accepts them. The results
 * are gathered into a map keyed by tag number that rejects repeated tags.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DTO for {@link Adf}. This class is a data transfer object between {@link Adf} and other systems
 * integrating with it.<br/>
 * <br/>
 * All data from {@link Adf} is kept in this DTO in hex format, the (binary) keys are protected using
 * {@link KeyProtectionWrapProvider}.
 *
 * @see Adf
 */
public class AdfDto {

    /**
     * Parsers are fetched once when the class loads and parseEntry tries them in this list's
     * order, so when two parsers accept the same entry the earlier one wins.
     */
    private static final List<Parsable> PARSERS = ParserFactory.registeredParsers();

    private List<AdfDtoEntry> entries = new ArrayList<>();

    private AdfDto() {

    }

    AdfDto(List<AdfDtoEntry> entries) {
        // Copies the given elements into this instance's own list, so later changes to the
        // caller's list do not show here.
        this.entries.addAll(entries);
    }

    public List<AdfDtoEntry> getEntries() {
        // Returns the live list, so changes made through it alter what deserialize later reads.
        return entries;
    }

    public void setEntries(List<AdfDtoEntry> entries) {
        // Adopts the caller's list itself rather than copying it, unlike the package constructor.
        this.entries = entries;
    }

    static AdfDto serialize(Adf adf, KeyProtectionWrapProvider secrets, Oid oid,
            Diversifier diversifier, EncryptionAlgorithm encryptionAlgorithm,
            HashAlgorithm hashAlgorithm) {
        List<AdfDtoEntry> entries = new ArrayList<>();

        for (WritableSeosObject object : adf.getSeosObjects()) {
            if (object instanceof AdfAware) {
                ((AdfAware)object).writtenTo(oid, diversifier, encryptionAlgorithm, hashAlgorithm, 0);
            }

            // -- If we have a keyset, wrap the key before writing
            if (object instanceof SymmetricKeysetObject) {
                SymmetricKeysetObject keyset = (SymmetricKeysetObject) object;
                // Only the AES-128 form of the keyset's keys is taken, and each key is wrapped by
                // the protection provider in the same order.
                final List<SymmetricKey> cryptoKeys = keyset.keys(EncryptionAlgorithm.AES_128);

                List<AdfKeysetProtectedKey> protectedKeys = new ArrayList<>(cryptoKeys.size());
                for (SymmetricKey key : cryptoKeys) {
                    protectedKeys.add(secrets.protect(key));
                }

                entries.add(AdfDtoEntry.keyset(keyset.seosTag(),
                        keyset.getKeyFlags().encode(),
                        protectedKeys));
            } else {
                byte[] data = object.seosData();
                // Objects with no data are dropped unless they ask to be written empty: a
                // zero-length seosData is kept only when writeEmpty() is true.
                if (object.writeEmpty() || data.length > 0) {
                    entries.add(AdfDtoEntry.data(object.seosTag(), data));
                }
            }
        }

        return new AdfDto(entries);
    }

    /**
     * @param secrets secrets provider
     * @return map of tag->{@link WritableSeosObject}
     * @throws IllegalArgumentException if a tag is found more than once, not allowed
     */
    Map<Integer, WritableSeosObject> deserialize(KeyProtectionUnwrapProvider secrets) {
        Map<Integer, WritableSeosObject> tagToObjectMap = new HashMap<>();

        for (AdfDtoEntry entry : entries) {
            WritableSeosObject object;
            // Keyset entries carry the flag bytes in value and the protected keys in keys, and the
            // key number is derived from the entry tag.
            if (entry.getType() == AdfDtoEntry.Type.KEYSET) {
                List<AdfKeysetProtectedKey> wrappedKeys = entry.getKeys();

                List<SymmetricKey> symmetricKeys = new ArrayList<>(wrappedKeys.size());
                for (AdfKeysetProtectedKey wrappedKey : wrappedKeys) {
                    symmetricKeys.add(secrets.unwrap(wrappedKey));
                }

                object = new GenericKeysetObject(KeyNumber.fromSeosTag(entry.seosTag()),
                        parseKeysetFlags(entry.getValue()),
                        symmetricKeys);
            } else {
                object = (WritableSeosObject) parseEntry(entry);
            }

            int tag = object.seosTag().tag();
            // If two entries resolve to the same tag number, the second one throws, so the whole
            // call fails and no partial map is returned.
            if (tagToObjectMap.containsKey(tag)) {
                throw new IllegalArgumentException("Tag number " + tag + " already exists in this ADF");
            }

            tagToObjectMap.put(tag, object);
        }

        return tagToObjectMap;
    }

    private KeysetFlags parseKeysetFlags(byte[] flags) {
        // Both authentication key types share AuthenticationKeysetFlags, and any type without a
        // case here reaches the exception below.
        switch (KeysetFlags.getKeyType(flags)) {
            case PRIVACY_KEY:
                return PrivacyKeysetFlags.fromKeysetData(flags);
            case AUTHENTICATION_KEY:
            case AUTHENTICATION_KEY_AKE:
                return AuthenticationKeysetFlags.fromKeysetData(flags);
            case SHARED_SECRET:
                return SharedSecretKeysetFlags.fromKeysetData(flags);
        }
        throw new IllegalStateException("Unknown keyset flag type");
    }

    private SeosObject parseEntry(AdfDtoEntry entry) {
        for (Parsable parser : PARSERS) {
            // The entry's tag is passed both as the tag and as the EF identifier, and the search
            // stops at the first parser whose canParse returns true.
            if (parser.canParse(entry.seosTag(), entry.seosTag(), entry.getValue())) {
                return parser.parse(entry.seosTag(), entry.seosTag(), entry.getValue());
            }
        }
        throw new IllegalStateException("No parser available for object tag: " + entry.seosTag()
                .toHexString());
    }
}
