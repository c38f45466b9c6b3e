package com.assaabloy.seos.access.crypto;

import java.util.Map;

/**
 * A private key on P-256.
 */
public interface EccPrivateKey {

    EcdsaSignature sign(byte[] data);

    byte[] getBytes();

    /**
     * ECDH with the other side's public key, then one derived key per key id.
     *
     * @return the derived keys by key id
     */
    Map<Byte, SymmetricKey> deriveKeys(byte[] otherSidePublicKey, byte[] diversifyData, byte... keyIds);
}
