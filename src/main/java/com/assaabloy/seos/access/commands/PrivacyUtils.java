/*
 * Turns the card's select response into a SelectionResult. The response is read as a TLV list, and
 * its algorithm-info entry gives the encryption and hash algorithms. The payload is either a
 * cryptogram, which is MAC-checked and then decrypted with the privacy keys for that algorithm, or
 * the plain bytes that follow the algorithm info. In both cases the payload must hold an OID
 * followed by a diversifier.
 */
package com.assaabloy.seos.access.commands;

import app.crypto.MacUtils;
import app.crypto.TagList;
import app.crypto.TlvEntry;

import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.Diversifier;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Privacy related utilities for parsing the card's select response.
 */
final class PrivacyUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(PrivacyUtils.class);

    private PrivacyUtils() {
        //No instantiation
    }

    /**
     * Parses the select response, decrypting and verifying it when it carries a cryptogram.
     *
     * Throws if the encryption or hash algorithm in the response is not supported.
     */
    static SelectionResult parseSelectResponse(PrivacyKeyset pKset, byte[] selectResponse) {
        TagList secureResponse = TagList.fromBytes(selectResponse);

        // Parse algorithms
        TlvEntry algorithmInfo = secureResponse.findTag(TagList.TagType.ALGORITHM_INFO);
        EncryptionAlgorithm encryptionAlgorithm = null;
        HashAlgorithm hashAlgorithm = null;

        try {
            // The first data byte is the encryption algorithm ID and the second is the hash
            // algorithm ID. An IllegalArgumentException for an unknown ID is rethrown as a
            // SeosException.
            encryptionAlgorithm = EncryptionAlgorithm.fromId(algorithmInfo.getData()[0]);
            hashAlgorithm = HashAlgorithm.fromId(algorithmInfo.getData()[1]);
        } catch (IllegalArgumentException e) {
            throw new SeosException("Encryption or hash algorithm not supported: " + e.getMessage(), e);
        }

        // Encrypted response data if a cryptogram is present, otherwise the data following the algorithm info
        byte[] responseData;
        TlvEntry encryptedData = secureResponse.findTag(TagList.TagType.CRYPTOGRAM);
        if (encryptedData != null) {
            responseData = decryptAndVerifySecureData(pKset, secureResponse, encryptionAlgorithm, encryptedData);
        } else {
            // Without a cryptogram, the payload is everything after the algorithm-info TLV, so
            // that entry must come first. For example, a 5-byte encoded algorithm info in a
            // 20-byte response leaves a 15-byte payload.
            responseData = Arrays.copyOfRange(selectResponse, algorithmInfo.getEncodedLength(), selectResponse.length);
        }

        // An empty payload from either branch is rejected before any parsing.
        if (responseData.length == 0)
            throw new SeosException("Selection failed, no data in response");

        // Read data
        try {
            SeosInputStream seosInputStream = new SeosInputStream(responseData);

            // The OID is read first and the diversifier second, and each is cast to its type, so
            // the payload must keep that order.
            SeosObject oid = seosInputStream.readObject();
            SeosObject diversifier = seosInputStream.readObject();
            LOGGER.debug("Selection results, encryption algorithm: {}, hash algorithm: {}, {}, {}",
                    encryptionAlgorithm, hashAlgorithm, oid, diversifier);
            return new SelectionResult(encryptionAlgorithm, hashAlgorithm, (Oid) oid, (Diversifier) diversifier);
        } catch (IOException e) {
            throw new SeosException("Failed to read selection response", e);
        }
    }

    /**
     * Decrypt and verify the encryptedData in the secureResponse
     */
    private static byte[] decryptAndVerifySecureData(PrivacyKeyset pKset, TagList secureResponse,
                                                     EncryptionAlgorithm algorithm, TlvEntry encryptedData) {
        byte[] encodedEncryptedData = encryptedData.getData();
        // The cryptogram data starts with one cipher block of IV. Example: with a 16-byte block
        // and 48 bytes of data, bytes 0 to 15 are the IV and bytes 16 to 47 are the ciphertext.
        int ivSize = algorithm.blockSize();
        byte[] iv = Arrays.copyOf(encodedEncryptedData, ivSize);
        byte[] selectResponseData = Arrays.copyOfRange(encodedEncryptedData, ivSize, encodedEncryptedData.length);

        SymmetricKeyPair privacyKeys = pKset.privacyKeys(algorithm);

        // The MAC is computed over the response with its MAC entry left out, then truncated and
        // compared with the card's MAC entry. This check runs before any decryption.
        byte[] mac = MacUtils.truncateMac(privacyKeys.macKey().cmac(secureResponse.toBytesWithoutMac()));
        TlvEntry macData = secureResponse.findTag(TagList.TagType.MAC);
        if (mac == null || macData == null) {
            throw new SeosException("Failed to verify select response MAC");
        }
        MacUtils.verifyMac(mac, macData.getData());
        return privacyKeys.encryptionKey().decrypt(selectResponseData, iv, false);
    }

}
