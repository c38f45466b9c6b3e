/*
 * Maps three interface access permissions to the data reference qualifier bytes 0xA1, 0xA2 and
 * 0xA3, and looks a permission up from such a byte.
 */
package com.assaabloy.seos.access.domain;

public enum InterfacePermission implements Permission {

    ALWAYS_ACCESS_CONTACT((byte) 0xA1),
    ALWAYS_ACCESS_CONTACTLESS((byte) 0xA2),
    ALWAYS_ACCESS((byte) 0xA3);

    private byte dataReferenceQualifier;

    InterfacePermission(byte dataReferenceQualifier) {
        this.dataReferenceQualifier = dataReferenceQualifier;
    }

    @Override
    public byte dataReferenceQualifier() {
        return dataReferenceQualifier;
    }

    /**
     * Searches the three constants in turn; any other byte throws EnumConstantNotPresentException,
     * whose message shows the byte as a signed decimal, so 0xA4 appears as -92.
     */
    static InterfacePermission parseValue(byte value) {
        for (InterfacePermission permission : InterfacePermission.values()) {
            if (permission.dataReferenceQualifier == value) return permission;
        }
        throw new EnumConstantNotPresentException(InterfacePermission.class,
                "Missing permission with data reference qualifier: " + value);
    }
}
