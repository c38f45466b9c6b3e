package com.assaabloy.seos.access;

import app.crypto.SecureChannel;
import crypto.TlvItem;
import crypto.TlvResponse;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.internal.util.HexUtils;

import org.slf4j.Logger;

final class SecureResponseUtil {

    private SecureResponseUtil() {
    }

    static byte[] parseSecureData(SecureChannel crypto, byte[] apduData, StatusWord statusWord, Logger logger) {
        TlvResponse tlvResponse = TlvResponse.fromBytes(apduData);
        logger.debug("Secure messaging response: {}", tlvResponse);
        crypto.onResponse(tlvResponse, statusWord);

        byte[] responseData = new byte[0];
        TlvItem encryptedResponse = tlvResponse.findTag(TlvResponse.Tag.CRYPTOGRAM);
        if (encryptedResponse != null) {
            responseData = crypto.wrapData(encryptedResponse.getData());
            logger.debug("Plain response data: {}", HexUtils.toHex(responseData));
        }
        return responseData;
    }
}
