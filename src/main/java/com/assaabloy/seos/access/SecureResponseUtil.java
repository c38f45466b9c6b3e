/*
 * Processes a secure-messaging response: it parses the APDU data as a tag list and hands that list
 * and the status word to the channel's onResponse. It then returns the cryptogram tag's data after
 * passing it through wrapData.
 */
package com.assaabloy.seos.access;

import app.crypto.SecureChannel;
import app.crypto.TagList;
import app.crypto.TlvEntry;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.internal.util.HexUtils;

import org.slf4j.Logger;

final class SecureResponseUtil {

    private SecureResponseUtil() {
    }

    static byte[] parseSecureData(SecureChannel crypto, byte[] apduData, StatusWord statusWord, Logger logger) {
        TagList tlvResponse = TagList.fromBytes(apduData);
        logger.debug("Secure messaging response: {}", tlvResponse);
        crypto.onResponse(tlvResponse, statusWord);

        // Stays empty when no cryptogram tag is present, so the result is never null.
        byte[] responseData = new byte[0];
        TlvEntry encryptedResponse = tlvResponse.findTag(TagList.TagType.CRYPTOGRAM);
        if (encryptedResponse != null) {
            responseData = crypto.wrapData(encryptedResponse.getData());
            logger.debug("Plain response data: {}", HexUtils.toHex(responseData));
        }
        return responseData;
    }
}
