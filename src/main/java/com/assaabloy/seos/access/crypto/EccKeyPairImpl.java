package com.assaabloy.seos.access.crypto;

import java.util.Map;

/**
 * A P-256 key pair; the coordinates and the key derivation delegate to its keys.
 */
public abstract class EccKeyPairImpl {

    public abstract EccPublicKey getPublicKey();

    public abstract EccPrivateKey getPrivateKey();

    public byte[] getX() {
        return getPublicKey().getX();
    }

    public byte[] getY() {
        return getPublicKey().getY();
    }

    public Map<Byte, SymmetricKey> deriveKeys(byte[] otherSidePublicKey, byte[] diversifyData, byte... keyIds) {
        return getPrivateKey().deriveKeys(otherSidePublicKey, diversifyData, keyIds);
    }
}
