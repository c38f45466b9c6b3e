/*
 * Immutable value of a key id, a serial number and a type, with equals and hashCode both built
 * from all three fields so equal keys hash alike.
 */
package app.crypto;

public class CredentialKey {

    private final String keyId;
    private final String serialNumber;
    private final ConnectionInfo.HttpMethod type;

    public CredentialKey(String keyId, String serialNumber, ConnectionInfo.HttpMethod type) {
        this.keyId = keyId;
        this.serialNumber = serialNumber;
        this.type = type;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public ConnectionInfo.HttpMethod getType() {
        return type;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            CredentialKey credKey = (CredentialKey) obj;
            // A null key id equals only another null key id; null against a value is unequal.
            if (this.keyId != null ? !this.keyId.equals(credKey.keyId) : credKey.keyId != null) {
                return false;
            } else if (this.type != credKey.type) {
                return false;
            } else {
                return this.serialNumber != null ? this.serialNumber.equals(credKey.serialNumber) : credKey.serialNumber == null;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Each null field contributes 0 and each step multiplies by 31; a key with all three
        // fields null hashes to 0.
        int result = this.keyId != null ? this.keyId.hashCode() : 0;
        result = 31 * result + (this.serialNumber != null ? this.serialNumber.hashCode() : 0);
        result = 31 * result + (this.type != null ? this.type.hashCode() : 0);
        return result;
    }
}
