/*
 * Converts between an EncryptedPayload and an array of byte blocks. One direction runs decrypt on
 * the payload, reads the result as UTF-8 text, splits it on a separator string and Base64-decodes
 * each segment. The other direction Base64-encodes each block, joins the strings with a separator
 * string and passes their UTF-8 bytes, with the host card number, to encrypt. On failure, an event
 * is posted to the MobileKeysImpl command, when there is one, before an ApiException is thrown.
 */
package app.crypto

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.DecoderException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException

abstract class SecureBlockCodec : BlockCodec {
    private val logger: Logger = LoggerFactory.getLogger(SecureBlockCodec::class.java)

    /**
     * The result comes from decrypt, not encrypt. Encoding and Base64 errors are wrapped as
     * DATA_STORAGE_DECRYPTION_FAILED, and an ApiException from decrypt is rethrown unchanged after
     * the DECRYPT_FAILED event.
     */
    override fun encryptToBlocks(payload: EncryptedPayload): Array<ByteArray> {
        return try {
            decodeBase64Blocks(splitSegments(String(decrypt(payload), Charsets.UTF_8)))
        } catch (e: UnsupportedEncodingException) {
            submitEvent(DataEvent(DataEvent.Type.DECRYPT_FAILED))
            logger.error(StringDecoder.decodeSimple("", '\u00d9', '\u0005'), e)
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: DecoderException) {
            submitEvent(DataEvent(DataEvent.Type.DECRYPT_FAILED))
            logger.error(StringDecoder.decodeTriple("", '\u00d0', '2', '\u0002'), e)
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: ApiException) {
            submitEvent(DataEvent(DataEvent.Type.DECRYPT_FAILED))
            throw e
        }
    }

    @Throws(ApiException::class)
    override fun encryptData(payload: EncryptedPayload): ByteArray {
        try {
            return decrypt(payload)
        } catch (e: ApiException) {
            // Only an ApiException caused by InvalidKeyException posts a KeyErrorEvent; every
            // ApiException is rethrown either way.
            if (e.cause !is InvalidKeyException) {
                throw e
            }
            submitEvent(KeyErrorEvent())
            throw e
        }
    }

    /**
     * Unlike the decrypt path, each failure here is logged before the ENCRYPT_FAILED event is
     * posted.
     */
    override fun decryptFromBlocks(blocks: Array<out ByteArray?>, hostCardNumber: String?): EncryptedPayload {
        return try {
            encrypt(
                joinStrings(encodeBase64Blocks(blocks))
                    .toByteArray(Charsets.UTF_8), hostCardNumber
            )
        } catch (e: UnsupportedEncodingException) {
            logger.error(StringDecoder.decodeSimple("", '\u00a1', '\u0002'), e)
            submitEvent(DataEvent(DataEvent.Type.ENCRYPT_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        } catch (e2: ApiException) {
            logger.error(StringDecoder.decodeTriple("", '2', '\u0099', '\u0003'), e2)
            submitEvent(DataEvent(DataEvent.Type.ENCRYPT_FAILED))
            throw e2
        }
    }

    /**
     * Does nothing when the mobile keys instance is not a MobileKeysImpl or has no command, so
     * events can be dropped without error.
     */
    private fun submitEvent(event: ApduMessage) {
        (MobileKeysApi.getInstance().getMobileKeys() as? MobileKeysImpl)?.getCommand()?.onMessage(event)
    }

    private fun joinStrings(strArr: List<String>): String {
        return strArr.joinToString(separator = StringDecoder.decodeSimple("", 'X', '\u0002'))
    }

    // Splits the text and drops trailing empty segments.
    private fun splitSegments(str: String): List<String> {
        val list = str.split(StringDecoder.decodeSimple("", '\u007f', '\u0001'))
        if (list.isNotEmpty()) {
            // Walks backward from the end. After previous() returns the first non-empty segment,
            // nextIndex() is that segment's index, so take keeps it and all segments before it.
            // Example: [a, b, "", ""] stops at index 1, and take(2) gives [a, b]. Empty text
            // splits to [""] and returns an empty list.
            val listIterator = list.listIterator(list.size)
            while (listIterator.hasPrevious()) {
                if (listIterator.previous().length != 0) {
                    return list.take(listIterator.nextIndex() + 1)
                }
            }
        }
        return emptyList()
    }

    private fun encodeBase64Blocks(blocks: Array<out ByteArray?>): List<String> {
        val arrayList = ArrayList<String>(blocks.size)
        for (block in blocks) {
            arrayList.add(Base64.toBase64String(block))
        }
        return arrayList
    }

    /**
     * Base64.decode throws DecoderException on a malformed segment, which encryptToBlocks reports
     * as a decryption failure.
     */
    private fun decodeBase64Blocks(strings: List<String>): Array<ByteArray> {
        val arrayList = ArrayList<ByteArray>(strings.size)
        for (string in strings) {
            arrayList.add(Base64.decode(string))
        }
        return arrayList.toTypedArray()
    }
}
