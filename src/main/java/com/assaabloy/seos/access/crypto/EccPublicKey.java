package com.assaabloy.seos.access.crypto;

/**
 * A public key on P-256.
 */
public interface EccPublicKey {

    void verify(byte[] data, EcdsaSignature signature) throws InvalidSignatureException;

    byte[] getX();

    byte[] getY();

    /**
     * @return 04 | X | Y
     */
    byte[] uncompressedPoint();
}
