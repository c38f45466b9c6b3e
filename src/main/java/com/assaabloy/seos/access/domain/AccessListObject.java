/*
 * Holds the access rules for one access type, GET or PUT, and converts them to and from SEOS
 * bytes. Rules sit in a map keyed by each tag's tagClearConstructed() value, so two tags that
 * share that value share one slot. seosData() sorts the rules by tag and joins their encodings.
 * The nested Parser reverses this: it reads raw objects from the data and turns each value byte
 * into one permission. Builder collects rules, rejects duplicates and then constructs the object.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link WritableSeosObject} that inserts permissions per SEOS object.
 * Permissions are parsed as {@link InterfacePermission} or, failing that, as {@link KeyPermission}.
 * This class consists and parses objects of type "ADF GET Permissions" and "ADF PUT Permissions".
 */
public final class AccessListObject extends WritableSeosObjectBase {
    /**
     * Each constant carries the tag the list is stored under; Parser.canParse and getAccessType
     * compare incoming tags against exactly these two values.
     */
    public enum AccessType {
        GET(new SeosTag(0xFF6E)),
        PUT(new SeosTag(0xFF6F));

        private SeosTag seosTag;

        AccessType(SeosTag seosTag) {
            this.seosTag = seosTag;
        }

        public SeosTag seosTag() {
            return seosTag;
        }
    }

    /**
     * The getter, the setter and the constructor all use tagClearConstructed() as the key, so a
     * lookup matches no matter which form of the tag the caller passes.
     */
    private final Map<Integer, AccessRule> accessRules = new HashMap<>();
    private final AccessType type;

    public AccessListObject(AccessType type) {
        this(type, Collections.<AccessRule>emptyList());
    }

    AccessListObject(AccessType type, List<AccessRule> accessRules) {
        // The data starts empty because seosData() rebuilds the bytes from the rule map each time
        // it is called.
        super(type.seosTag(), new byte[0], false, AmrObjectPriority.ACCESS_LIST_PRIORITY);
        this.type = type;
        for (AccessRule accessRule : accessRules) {
            // A later rule with the same cleared tag replaces an earlier one without error;
            // duplicate checks happen only in Builder.
            this.accessRules.put(accessRule.getTag().tagClearConstructed(), accessRule);
        }
    }

    /**
     * Returns list of permissions defined in this object.
     *
     * @param tag An SEOS tag. The tag is cleared of any constructed byte.
     * @return list of permissions eligible for this tag, which for missing permissions in the object will
     * return empty list.
     */
    public List<? extends Permission> getPermissionsForTag(SeosTag tag) {
        // When a rule exists, its own sorted permission list is returned rather than a copy; a
        // missing tag yields a new empty list on each call.
        return accessRules.containsKey(tag.tagClearConstructed())? accessRules.get(tag.tagClearConstructed()).getPermissions() : new ArrayList<Permission>();
    }

    public void setPermissionsForTag(SeosTag tag, List<Permission> permissions) {
        // Silently replaces any rule stored under the same cleared tag, unlike
        // Builder.addAccessRule, which throws.
        accessRules.put(tag.tagClearConstructed(), new AccessRule(tag, permissions));
    }

    public AccessType getType() {
        return type;
    }

    @Override
    public byte[] seosData() {
        FluentOutputStream fluentOutputStream = new FluentOutputStream();

        // sort contents in ascending order
        List<AccessRule> tagsToSort = new ArrayList<>(this.accessRules.values());
        // Sorting by tag().tag() makes the output independent of HashMap iteration order; for
        // example, rules for 0x5F10 and 0x5F02 are written 0x5F02 first.
        Collections.sort(tagsToSort, new Comparator<AccessRule>() {
            @Override
            public int compare(AccessRule o1, AccessRule o2) {
                return Integer.valueOf(o1.getTag().tag()).compareTo(Integer.valueOf(o2.getTag().tag()));
            }
        });

        for (AccessRule accessRule : tagsToSort) {
            // A rule with no permissions encodes to zero bytes, so it is left out of the output
            // and will not come back when parsed.
            fluentOutputStream.write(accessRule.encode());
        }

        return fluentOutputStream.toByteArray();
    }

    static class Builder {
        private List<AccessRule> accessRules = new ArrayList<>();
        private AccessType accessType;

        public Builder(AccessType accessType) {
            this.accessType = accessType;
        }

        public Builder addAccessRules(Collection<AccessRule> accessRules) {
            for (AccessRule accessRule : accessRules) {
                addAccessRule(accessRule);
            }
            return this;
        }

        public Builder addAccessRule(AccessRule accessRule) {
            // contains() relies on AccessRule.equals, which compares cleared tags only, so a
            // second rule for the same tag throws even if its permissions differ.
            if (accessRules.contains(accessRule)) {
                throw new IllegalArgumentException("Permissions has already been defined for tag " + accessRule.getTag().toHexString());
            }
            accessRules.add(accessRule);
            return this;
        }

        public List<AccessRule> accessRules() {
            // Returns the live list; Adf.Builder copies it through addAccessRules, which runs the
            // duplicate check again.
            return accessRules;
        }

        public AccessListObject build() {
            return new AccessListObject(accessType, accessRules);
        }
    }

    static class Parser implements Parsable<AccessListObject> {
        @Override
        public AccessListObject parse(SeosTag tag, SeosTag reference, byte[] seosData) {
            SeosInputStream seosInputStream = new SeosInputStream(seosData);
            List<AccessRule> accessRules = new ArrayList<>();
            SeosObject seosObject;

            try {
                // readRawObject returning null marks the end of the data, so empty data gives an
                // object with no rules.
                while ((seosObject = seosInputStream.readRawObject()) != null) {
                    AccessRule accessRule = new AccessRule(seosObject.seosTag(), parsePermissions(seosObject.seosData()));
                    accessRules.add(accessRule);
                }
            } catch (IOException e) {
                // The IOException is kept as the cause, so callers of parse only need to handle
                // SeosException.
                throw new SeosException("Failed to parse access rules", e);
            }

            return new AccessListObject(getAccessType(tag), accessRules);
        }

        @Override
        public boolean canParse(SeosTag tag, SeosTag seosTag1, byte[] seosData) {
            return tag.equals(AccessType.GET.seosTag()) || tag.equals(AccessType.PUT.seosTag());
        }

        private AccessType getAccessType(SeosTag tag) {

            // Any tag other than the GET tag maps to PUT; this relies on canParse having accepted
            // only the two list tags.
            return tag.equals(AccessType.GET.seosTag()) ? AccessType.GET : AccessType.PUT;
        }

        private List<Permission> parsePermissions(byte[] data) {
            List<Permission> permissions = new ArrayList<>();

            // One permission per value byte: three bytes yield three permissions, and empty data
            // yields an empty list.
            for (int i = 0; i < data.length; i++) {
                permissions.add(parsePermission(data[i]));
            }

            return permissions;
        }

        private Permission parsePermission(byte data) {
            try {
                // A byte is read as KeyPermission only when InterfacePermission.parseValue throws
                // EnumConstantNotPresentException; any other exception propagates.
                return InterfacePermission.parseValue(data);
            } catch (EnumConstantNotPresentException e) {
                return KeyPermission.fromData(data);
            }
        }
    }
}
