package app.crypto;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * Encrypts and decrypts stored data, either whole or as base64 blocks.
 */
public interface BlockCodec {

    EncryptedPayload encrypt(byte[] payload, String requestContext) throws ApiException;

    byte[] decrypt(EncryptedPayload payload) throws ApiException;

    byte[][] encryptToBlocks(EncryptedPayload payload) throws ApiException;

    byte[] encryptData(EncryptedPayload payload) throws ApiException;

    EncryptedPayload decryptFromBlocks(byte[][] blocks, String hostCardNumber) throws ApiException;

    void close();

    String lookupKey(String keyName);

    boolean isValid();
}
