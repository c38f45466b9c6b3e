package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * An ADF object is a container which groups Application Management Objects (AMOs, i.e. {@link SeosObject}),
 * used by the Application Management Record (AMR) objects, together under the same Object Identifier (OID).
 * The serialized data of an ADF object refers to this group of AMOs, prefixed by the tag 'AMR',
 * followed by the 2-byte value indicating the length of all the concatenated AMOs.
 * The ADF consists of one OID and one Diversifier which are also AMOs, and possible AMOs.
 */
public final class Adf {
    private static final int AMR_TL_SIZE = 4;
    private static final int DF_TO_1F_FILTER = 0xC000;
    private static final SeosTag AMR_TAG = new SeosTag(0x61);
    private final Oid oid;
    private final Diversifier diversifier;
    private final Set<WritableSeosObject> seosObjects = new TreeSet<>(new SeosTagAmrComparator());

    private SymmetricKeyPair kekKeyPair;

    // Required permissions
    Adf(Oid oid, Diversifier diversifier, Collection<WritableSeosObject> writableSeosObjects,
            AccessListObject getPermissions, AccessListObject putPermissions) {
        DataValidator.notNull(oid, "oid");
        DataValidator.notNull(diversifier, "diversifier");
        DataValidator.notNull(getPermissions, "Get Permissions");
        DataValidator.notNull(putPermissions, "Put Permissions");

        this.oid = oid;
        this.diversifier = diversifier;

        this.seosObjects.add(oid);
        this.seosObjects.add(diversifier);
        this.seosObjects.addAll(writableSeosObjects);
        this.seosObjects.add(getPermissions);
        this.seosObjects.add(putPermissions);
    }

    public Adf(AdfDto adfDto, KeyProtectionUnwrapProvider kekStorage) {
        Map seosObjectMap = adfDto.deserialize(kekStorage);

        DataValidator.containsKey(seosObjectMap, Oid.ENABLED_OID_TAG.tag(), "ADF", "OID");
        DataValidator.containsKey(seosObjectMap, Diversifier.DIVERSIFIER_TAG.tag(), "ADF", "Diversifier");

        this.oid = (Oid) seosObjectMap.get(Oid.ENABLED_OID_TAG.tag());
        this.diversifier = (Diversifier) seosObjectMap.get(Diversifier.DIVERSIFIER_TAG.tag());
        this.seosObjects.addAll(seosObjectMap.values());
    }

    public AdfDto serialize(final KeyProtectionWrapProvider kekStorage,
            final EncryptionAlgorithm encryptionAlgorithm, final HashAlgorithm hashAlgorithm) {

        return AdfDto.serialize(this, kekStorage, this.oid, this.diversifier, encryptionAlgorithm, hashAlgorithm);

    }

    public byte[] toApplicationManagementRequestData(final EncryptionAlgorithm encryptionAlgorithm,
            final HashAlgorithm hashAlgorithm, int tlvOffset) {

        int seosObjectOffset = AMR_TL_SIZE + tlvOffset;

        final SeosOutputStream writableSeosObjectsOutputStream = new SeosOutputStream();

        for (WritableSeosObject writableSeosObject : this.seosObjects) {
            if (writableSeosObject instanceof AdfAware) {
                ((AdfAware) writableSeosObject)
                        .writtenTo(this.oid, this.diversifier, encryptionAlgorithm, hashAlgorithm,
                                seosObjectOffset + writableSeosObjectsOutputStream.size());
            }

            if (isKekProtected() && writableSeosObject instanceof KeysetObject) {
                ((KeysetObject) writableSeosObject).protectWithKek(kekKeyPair);
            }

            writableSeosObjectsOutputStream.writeSeosObject(writableSeosObject);
        }

        final byte[] writableSeosObjectsAsByteArray = writableSeosObjectsOutputStream.toByteArray();
        return new FluentOutputStream()
                .write(AMR_TAG.toBytes())
                .writeLength(writableSeosObjectsAsByteArray.length, 2)
                .write(writableSeosObjectsAsByteArray).toByteArray();
    }

    /**
     * Returns the OID of the complete ADF.
     *
     * @return the OID
     */
    public Oid getOid() {
        return this.oid;
    }

    /**
     * Returns the Diversifier of the complete ADF.
     *
     * @return the Diversifier
     */
    public Diversifier getDiversifier() {
        return this.diversifier;
    }

    public Set<WritableSeosObject> getSeosObjects() {
        return Collections.unmodifiableSet(this.seosObjects);
    }

    public void protectWith(SymmetricKeyPair kekKeyPair) {
        DataValidator.notNull(kekKeyPair, "kekKeyPair");

        this.kekKeyPair = kekKeyPair;
    }

    private boolean isKekProtected() {
        return kekKeyPair != null;
    }

    /**
     * Used for building an ADF with Application Management Objects (AMO).
     * The only required SeosObjects that needs to be set are an OID and a Diversifier.
     *
     * When the method {@code withSeosObject(WritableSeosObject, List, List)}
     * is called or any of the permissions dependent on AMO are set the builder will insert
     * a permission per object.
     *
     * See also {@link AccessRule}.
     */
    public static final class Builder {
        private Oid oid;
        private Diversifier diversifier;
        private final Map<Integer, WritableSeosObject> seosObjectMap = new HashMap<>();
        private final AccessListObject.Builder getPermissionsBuilder = new AccessListObject.Builder(AccessListObject.AccessType.GET);
        private final AccessListObject.Builder putPermissionsBuilder = new AccessListObject.Builder(AccessListObject.AccessType.PUT);

        private Builder(Oid oid, Diversifier diversifier, Map<Integer, WritableSeosObject> writableSeosObjects,
                AccessListObject.Builder getPermissionsBuilder, AccessListObject.Builder putPermissionsBuilder) {
            this.oid = oid;
            this.diversifier = diversifier;
            this.seosObjectMap.putAll(writableSeosObjects);
            this.getPermissionsBuilder.addAccessRules(getPermissionsBuilder.accessRules());
            this.putPermissionsBuilder.addAccessRules(putPermissionsBuilder.accessRules());
        }

        public Builder() {
        }

        public Builder copy() {
            return new Builder(this.oid, this.diversifier, this.seosObjectMap, this.getPermissionsBuilder,
                    this.putPermissionsBuilder);
        }

        /**
         * Returns an {@code ADF} with an OID and a Diversifier and other possible AMOs.
         *
         * @return the ADF
         */
        public Adf build() {
            return new Adf(this.oid, this.diversifier, this.seosObjectMap.values(),
                    this.getPermissionsBuilder.build(), this.putPermissionsBuilder.build());
        }

        public Builder withOid(Oid oid) {
            this.oid = oid;
            return this;
        }

        public Builder withDiversifier(Diversifier diversifier) {
            this.diversifier = diversifier;
            return this;
        }

        public Builder withSeosObject(final WritableSeosObject writableSeosObject,
                final List<? extends Permission> amoPermissions,
                final List<? extends Permission> controlPermissions) {
            addSeosObject(writableSeosObject, amoPermissions, controlPermissions);
            return this;
        }

        public Builder withSeosObjects(List<? extends WritableSeosObject> writableSeosObjects,
                List<Permission> amoPermissions,
                List<Permission> controlPermissions) {
            for (WritableSeosObject writableSeosObject : writableSeosObjects) {
                withSeosObject(writableSeosObject, amoPermissions, controlPermissions);
            }
            return this;
        }

        /**
         * Adds GET and PUT permissions for a tag that has no object added through this builder.
         *
         * @param tag                 The tag to add permissions for
         * @param amoPermissions      List of GET permission
         * @param controlPermissions  List of PUT permissions
         * @return                    An instance of the {@code Builder}
         */
        public Builder withAdditionalAccessRights(SeosTag tag, List<? extends Permission> amoPermissions,
                List<? extends Permission> controlPermissions) {

            getPermissionsBuilder.addAccessRule(new AccessRule(tag, amoPermissions));
            putPermissionsBuilder.addAccessRule(new AccessRule(tag, controlPermissions));
            return this;
        }

        /**
         * Adds PUT permissions for the tag derived from the key number's tag,
         * with the constructed bits removed by subtracting {@code DF_TO_1F_FILTER}.
         *
         * @param keyNumber   the key number whose tag the permissions are derived from
         * @param permissions the PUT permissions
         * @return an instance of the {@code Builder}
         */
        public Builder withTerminalAkeAccessRights(KeyNumber keyNumber, List<? extends Permission> permissions) {
            putPermissionsBuilder.addAccessRule(new AccessRule(new SeosTag(
                    keyNumber.seosTag().tagClearConstructed() - DF_TO_1F_FILTER),
                    permissions));

            return this;
        }

        /**
         * Sets the PUT permissions for core administration, with no GET permissions.
         *
         * @param amoPermissions the PUT permissions
         * @return an instance of the {@code Builder}
         */
        public Builder withCoreAdministrationPermissions(List<? extends Permission> amoPermissions) {
            return withAdditionalAccessRights(SeosConstants.INS_CORE_ADMINISTRATION_PERMISSION_TAG, Collections.<Permission>emptyList(), amoPermissions);
        }

        /**
         * Sets the PUT permissions for adding and removing ADFs, with no GET permissions.
         *
         * @param controlPermissions the PUT permissions
         * @return an instance of the {@code Builder}
         */
        public Builder withAdfManagementPermissions(List<Permission> controlPermissions) {
            return withAdditionalAccessRights(SeosConstants.ADD_REMOVE_ADF_PERMISSION_TAG, Collections.<Permission>emptyList(), controlPermissions);
        }

        private void addSeosObject(final WritableSeosObject writableSeosObject,
                final List<? extends Permission> amoPermissions,
                final List<? extends Permission> controlPermissions) {
            int tagNumber = writableSeosObject.seosTag().tagNumber();
            verifyNoDuplicateObjects(tagNumber);

            this.seosObjectMap.put(tagNumber, writableSeosObject);
            this.getPermissionsBuilder.addAccessRule(new AccessRule(writableSeosObject.seosTag(), amoPermissions));
            this.putPermissionsBuilder.addAccessRule(new AccessRule(writableSeosObject.seosTag(), controlPermissions));
        }

        private void verifyNoDuplicateObjects(int tagNumber) {
            if (this.seosObjectMap.containsKey(tagNumber)) {
                throw new IllegalArgumentException("Tag number " + tagNumber + " already exists in this ADF");
            }
        }
    }

    private static class SeosTagAmrComparator implements Comparator<WritableSeosObject>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(WritableSeosObject o1, WritableSeosObject o2) {
            return o1.amrObjectPriority().priority() == o2.amrObjectPriority().priority() ?
                    Integer.valueOf(o1.seosTag().tagNumber()).compareTo(o2.seosTag().tagNumber()) :
                    Integer.valueOf(o1.amrObjectPriority().priority()).compareTo(o2.amrObjectPriority().priority());
        }
    }

}
