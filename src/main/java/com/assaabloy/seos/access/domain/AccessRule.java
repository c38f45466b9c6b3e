/*
 * Pairs one SEOS tag with its permissions, held as a sorted private copy, and encodes them as the
 * tag, a one-byte count, then each permission's qualifier byte. Equality compares only the cleared
 * tag, which is what lets AccessListObject.Builder reject a second rule for the same tag.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Resource access permissions define which object (tag, TLV-encoded) can be read (get) or updated (put) by an entity.
 */
final class AccessRule {
    private final SeosTag tag;
    private final List<? extends Permission> permissions;

    AccessRule(SeosTag tag, List<? extends Permission> permissions) {
        DataValidator.notNull(tag, "seosTag");
        DataValidator.notNull(permissions, "permissions");

        this.tag = tag;
        // Because the list is copied, later changes to the caller's list do not reach this rule;
        // sorting it here means encode() and getPermissions() both see ascending order.
        this.permissions = new ArrayList<Permission>(permissions);

        // sort in ascending order
        Collections.sort(this.permissions, new PermissionComparator());
    }

    byte[] encode() {

        // Returns no bytes at all, not even the tag, so an empty rule drops out of
        // AccessListObject.seosData().
        if (this.permissions.isEmpty()) {
            return new byte[0];
        }

        FluentOutputStream fluentOutputStream = new FluentOutputStream()
                .write(this.tag.tagDataClearedConstructed())
                .writeLength((byte) this.permissions.size());

        for (Permission permission : this.permissions) {
            fluentOutputStream.write(permission.dataReferenceQualifier());
        }

        return fluentOutputStream.toByteArray();
    }

    SeosTag getTag() {
        return this.tag;
    }

    List<? extends Permission> getPermissions() {
        return this.permissions;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        AccessRule that = (AccessRule) other;
        return this.tag.tagClearConstructed() == that.tag.tagClearConstructed();

    }

    @Override
    public int hashCode() {
        return this.tag.hashCode();
    }

    private static class PermissionComparator implements Comparator<Permission> {

        @Override
        public int compare(Permission o1, Permission o2) {
            // Masking with 0xFF compares qualifiers as unsigned values: 0x03 (3) sorts before 0x81
            // (129), whereas the signed byte 0x81 is -127 and would sort first.
            return Integer.valueOf(0xFF & o1.dataReferenceQualifier())
                    .compareTo(Integer.valueOf(0xFF & o2.dataReferenceQualifier()));
        }
    }
}
