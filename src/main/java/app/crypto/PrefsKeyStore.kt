package app.crypto

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.FluentOutputStream

import app.util.StringCipher

import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.Arrays
import java.util.zip.Adler32

import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.DERApplicationSpecific
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Storage strategy for key material kept in SharedPreferences. The stored blob is
 * decrypted, split into blocks and wrapped again under the current key alias; the
 * old entries are removed afterwards.
 */
class PrefsKeyStore(private val context: Context) : CommandHandler {

    private val logger: Logger = LoggerFactory.getLogger(PrefsKeyStore::class.java)!!

    /**
     * Migrates stored key material in a fixed order: load and decrypt the blob, split it into
     * blocks, write the re-wrapped blocks, then remove the old entries. Old entries are removed
     * only after the new ones have been committed, so a failure at any earlier step leaves the
     * original data in place and returns FAILED.
     */
    @Throws(ApiException::class)
    override fun readKeyState(): CommandHandler.Result {
        val prefs = getPreferences(context)
        // A missing count entry reads as 0, so both an absent and a non-positive count return
        // EMPTY without touching any stored data.
        val stored = prefs.getInt(countKeyName, 0)
        return if (stored <= 0) {
            CommandHandler.Result.EMPTY
        } else {
            // The codec is chosen once and passed to both loading and saving, so the blob is read
            // and rewritten through the same implementation.
            val storage = selectCipherHandler(prefs)
            logger.warn(StringTable.decodeTriple("", '\u009c', '\u00a9', '\u0003'))
            val keyBlocks = loadKeyData(prefs, storage)
            if (keyBlocks == null) {
                logger.error(StringTable.decodeSimple("", '\u00a5', '\u0005'))
                return CommandHandler.Result.FAILED
            }

            val parsed = splitBlocks(keyBlocks)
            // splitBlocks returns an empty array only on failure; on success it always holds at
            // least the header block.
            if (parsed.contentEquals(emptyArray())) {
                logger.error(StringTable.decodeTriple("", '/', '7', '\u0002'))
                return CommandHandler.Result.FAILED
            }

            if (!saveKeyData(parsed, prefs, storage)) {
                logger.error(StringTable.decodeSimple("", ']', '\u0000'))
                return CommandHandler.Result.FAILED
            }

            // The overall result follows the commit of the removal: SUCCESS only if the old
            // entries were actually deleted.
            if (clearStoredKeys(prefs)) CommandHandler.Result.SUCCESS else CommandHandler.Result.FAILED
        }
    }

    /**
     * Removes the two stored parts and the count in one editor and returns the result of the
     * synchronous commit.
     */
    private fun clearStoredKeys(prefs: SharedPreferences): Boolean {
        // SharedPreferences and Context members are looked up by name at runtime
        val editMethod = SharedPreferences::class.java.getMethod(StringCipher.decodeSimple("", '\u008c', '\u0003'))
        val editorObject = try {
            editMethod.invoke(prefs)
        } catch (exception: InvocationTargetException) {
            // Unwrapping the reflective wrapper rethrows the exception raised by the invoked
            // method itself, so callers see its original type; the same pattern recurs on every
            // reflective call below.
            throw exception.cause!!
        }
        val editor = editorObject as SharedPreferences.Editor
        editor.remove(partAKeyName)
        editor.remove(partBKeyName)
        editor.remove(countKeyName)
        return editor.commit()
    }

    /**
     * Computes a checksum over the blocks and resolves an alias from the stored token. It wraps
     * the blocks under that alias and writes the encoded value, salt, alias and checksum in one
     * commit. A second stored secret, if present, is decrypted with the old codec state and
     * re-encrypted under the same alias.
     */
    private fun saveKeyData(keyData: Array<ByteArray>, prefs: SharedPreferences, storage: SecureBlockCodec): Boolean {
        val checksum = computeChecksum(keyData)
        val tokenKey = StringTable.decodeSimple("", 'G', '\u0004')
        val getTokenMethod = SharedPreferences::class.java.getMethod(
            StringCipher.decodeTriple("", '\u00d3', '\u0007', '\u0001'),
            String::class.java,
            String::class.java
        )
        val tokenObject = try {
            getTokenMethod.invoke(prefs, tokenKey, null)
        } catch (exception: InvocationTargetException) {
            throw exception.cause!!
        }
        val token = tokenObject as String?
        val token2EncryptedKey = StringTable.decodeTriple("", '\u00bb', 'J', '\u0001')
        val getToken2EncryptedMethod = SharedPreferences::class.java.getMethod(
            StringCipher.decodeSimple("", '\u00d1', '\u0001'),
            String::class.java,
            String::class.java
        )
        val token2EncryptedObject = try {
            getToken2EncryptedMethod.invoke(prefs, token2EncryptedKey, null)
        } catch (exception: InvocationTargetException) {
            throw exception.cause!!
        }
        val token2Encrypted = token2EncryptedObject as String?
        val token2 = token2Encrypted?.let {
            val encKey = StringTable.decodeTriple("", '\u0018', '\u00b6', '\u0000')
            val getEncMethod = SharedPreferences::class.java.getMethod(
                StringCipher.decodeTriple("", 'g', 'x', '\u0002'),
                String::class.java,
                String::class.java
            )
            val encObject = try {
                getEncMethod.invoke(prefs, encKey, null)
            } catch (exception: InvocationTargetException) {
                throw exception.cause!!
            }
            val enc = encObject as String?
            val encrypted = EncryptedPayload(
                token2Encrypted,
                EncryptedPayload.Kind.PLAIN,
                enc,
                EncryptedPayload.Kind.PLAIN,
                token
            )
            storage.decrypt(encrypted)
        }
        // The token may be null here; how lookupKey handles that is up to the codec.
        val alias = storage.lookupKey(token)
        val wrappedPayload = storage.decryptFromBlocks(keyData, alias)
        val editMethod = SharedPreferences::class.java.getMethod(StringCipher.decodeSimple("", 'F', '\u0003'))
        val editorObject = try {
            editMethod.invoke(prefs)
        } catch (exception: InvocationTargetException) {
            throw exception.cause!!
        }
        val editor = editorObject as SharedPreferences.Editor
        editor.putString(StringTable.decodeSimple("", 'E', '\u0000'), wrappedPayload.getValue(EncryptedPayload.Kind.ENCODED))
        editor.putString(StringTable.decodeSimple("", 'u', '\u0002'), wrappedPayload.getSalt(EncryptedPayload.Kind.ENCODED))
        editor.putString(StringTable.decodeTriple("", 'q', '+', '\u0001'), alias)
        editor.putLong(StringTable.decodeSimple("", '\u00d2', '\u0002'), checksum)
        // Without a decrypted second secret, both of its entries are left unwritten rather than
        // cleared.
        if (token2 != null) {
            val encrypted = storage.encrypt(token2, alias)
            editor.putString(StringTable.decodeSimple("", 'p', '\u0002'), encrypted.cipherText)
            editor.putString(StringTable.decodeTriple("", '<', 'Y', '\u0001'), encrypted.iv)
        }
        return editor.commit()
    }

    /**
     * Feeds every block into one Adler-32 stream in array order, so reordering blocks changes the
     * result. An empty array gives 1, the Adler-32 starting value.
     */
    private fun computeChecksum(data: Array<ByteArray>): Long {
        val crc = Adler32()
        crc.reset()
        for (entry in data) {
            crc.update(entry, 0, entry.size)
        }
        return crc.value
    }

    /**
     * Returns a header block followed by one block per ASN.1 element. The first 134 bytes are
     * copied into a zero-padded 512-byte header. The byte at index 134 is skipped, and the
     * remainder is parsed as a sequence of ASN.1 objects. With a 135-byte input, the payload is
     * empty and the result is just the header. Any failure returns an empty array.
     */
    private fun splitBlocks(raw: ByteArray): Array<ByteArray> {
        val parts = mutableListOf<ByteArray>()
        try {
            val header = ByteArray(BLOCK_SIZE)
            val prefix = Arrays.copyOfRange(raw, 0, TAG_END.toInt())
            prefix.forEachIndexed { index, byte ->
                header[index] = byte
            }
            parts.add(header)
            // For input shorter than 135 bytes, the start index exceeds the array length and
            // copyOfRange throws, which the outer catch turns into an empty result.
            val payload = Arrays.copyOfRange(raw, TAG_END + 1, raw.size)
            val reader = ASN1InputStream(payload)
            try {
                var object2: ASN1Primitive? = reader.readObject()
                while (object2 != null) {
                    // A first encoded byte of 0x61 is a constructed APPLICATION 1 tag. Parsing
                    // stops at the first object that is not of this kind, silently dropping
                    // anything after it.
                    if (object2 is DERApplicationSpecific && object2.encoded[0] == 0x61.toByte()) {
                        // Each element is re-encoded as tag 0x61, a two-byte-length field and the
                        // contents, then copied into a fixed 32767-byte block. Contents too large
                        // for it overflow the copy, and the outer catch returns an empty array.
                        val chunk = ByteArray(MAX_LENGTH)
                        val out = FluentOutputStream()
                        val objBytes = object2.contents
                        out.write(97.toByte())
                        out.writeLength(objBytes.size, 2)
                        out.write(objBytes)
                        val array = out.toByteArray()
                        array.forEachIndexed { index, byte -> chunk[index] = byte }
                        parts.add(chunk)
                        object2 = reader.readObject()
                    } else {
                        break
                    }
                }
            } catch (exception: IOException) {
                // Malformed ASN.1 logs how many blocks were built so far and the payload size,
                // then discards all of them.
                logger.error(StringTable.decodeTriple("", 'u', '[', '\u0003'), parts.size, payload.size)
                return emptyArray()
            }
        } catch (exception: Exception) {
            logger.error(StringTable.decodeTriple("", '\u00c6', ' ', '\u0000'), exception)
            return emptyArray()
        }
        return parts.toTypedArray()
    }

    /**
     * Reads the two encrypted parts and the stored alias, then tries to decrypt with that alias
     * first. If that yields null, it tries each name in partKeyNames in order, passing the name
     * string itself as the key argument. It returns the first non-null result, or null if every
     * attempt fails.
     */
    private fun loadKeyData(prefs: SharedPreferences, storage: SecureBlockCodec): ByteArray? {
        val getFirstMethod = SharedPreferences::class.java.getMethod(
            StringCipher.decodeSimple("", '\u00e7', '\u0005'),
            String::class.java,
            String::class.java
        )
        val firstObject = try {
            getFirstMethod.invoke(prefs, partAKeyName, null)
        } catch (exception: InvocationTargetException) {
            throw exception.cause!!
        }
        val first = firstObject as String?
        val getSecondEncMethod = SharedPreferences::class.java.getMethod(
            StringCipher.decodeSimple("", ',', '\u0002'),
            String::class.java,
            String::class.java
        )
        val secondEncObject = try {
            getSecondEncMethod.invoke(prefs, partBKeyName, null)
        } catch (exception: InvocationTargetException) {
            throw exception.cause!!
        }
        val secondEnc = secondEncObject as String?
        val getSecondKeyMethod = SharedPreferences::class.java.getMethod(
            StringCipher.decodeSimple("", 'T', '\u0001'),
            String::class.java,
            String::class.java
        )
        val secondKeyObject = try {
            getSecondKeyMethod.invoke(prefs, aliasKeyName, null)
        } catch (exception: InvocationTargetException) {
            throw exception.cause!!
        }
        val secondKey = secondKeyObject as String?

        val preferred = decryptEntry(first, storage, secondEnc, secondKey)

        return if (preferred != null) {
            preferred
        } else {
            partKeyNames.firstNotNullOfOrNull {
                decryptEntry(first, storage, secondEnc, it)
            }
        }
    }

    /**
     * Only ApiException is caught and turned into null, which lets loadKeyData move on to the next
     * candidate; other exceptions propagate to readKeyState's caller.
     */
    private fun decryptEntry(first: String?, storage: SecureBlockCodec, secondEnc: String?, secondKey: String?): ByteArray? {
        return try {
            storage.decrypt(
                EncryptedPayload(
                    first,
                    EncryptedPayload.Kind.PLAIN,
                    secondEnc,
                    EncryptedPayload.Kind.PLAIN,
                    secondKey
                )
            )
        } catch (securityException: ApiException) {
            logger.error(StringTable.decodeSimple("", 'i', '\u0004'), securityException)
            null
        }
    }

    /**
     * Uses the preferences-backed codec only when the API level is at least 23 and a particular
     * entry holds any non-null value; otherwise it builds the device-key codec.
     */
    private fun selectCipherHandler(prefs: SharedPreferences): SecureBlockCodec {
        val sdkSafe = Build.VERSION.SDK_INT >= 23
        val presenceKey = StringTable.decodeSimple("", '\b', '\u0005')
        val getStringMethod = SharedPreferences::class.java.getMethod(
            StringCipher.decodeSimple("", 'Y', '\u0001'),
            String::class.java,
            String::class.java
        )
        val storedObject = try {
            getStringMethod.invoke(prefs, presenceKey, null)
        } catch (exception: InvocationTargetException) {
            throw exception.cause!!
        }
        val keyPresent = (storedObject as String?) != null
        return if (sdkSafe && keyPresent) wrapPreferences(prefs) else newCipherHandler()
    }

    private fun getPreferences(context: Context): SharedPreferences {
        val method = Context::class.java.getMethod(
            StringCipher.decodeSimple("", 'W', '\u0003'),
            String::class.java,
            Int::class.java
        )
        val preferencesObject = try {
            // Mode 0 is Context.MODE_PRIVATE.
            method.invoke(context, preferencesName, 0)
        } catch (exception: InvocationTargetException) {
            throw exception.cause!!
        }
        return preferencesObject as SharedPreferences
    }

    /**
     * Preference and entry names are decoded once, when the companion is initialised, and shared
     * by all instances.
     */
    companion object {
        private val preferencesName = StringTable.decodeTriple("", 'z', ' ', '\u0003')
        private val partAKeyName = StringTable.decodeSimple("", '\u00bc', '\u0004')
        private val partBKeyName = StringTable.decodeSimple("", '\u009b', '\u0004')
        private val countKeyName = StringTable.decodeTriple("", '\u00a6', '\u00aa', '\u0001')
        private val aliasKeyName = StringTable.decodeTriple("", '\u00d1', 'v', '\u0003')

        private val partKeyNames = arrayOf(
            StringTable.decodeTriple("", '\u0091', 'Y', '\u0002'),
            StringTable.decodeTriple("", '\u0013', '\u00a8', '\u0002'),
            StringTable.decodeSimple("", '\u00b4', '\u0003')
        )

        /**
         * Header block capacity; the 134 copied bytes occupy its start and the rest stays zero.
         */
        private const val BLOCK_SIZE = 512

        /**
         * Equal to Short.MAX_VALUE; the capacity of each element block.
         */
        private const val MAX_LENGTH = 32767

        /**
         * Length of the header prefix, and the index of the single byte skipped before the ASN.1
         * payload.
         */
        private const val TAG_END: Short = 134
    }

    /**
     * Fallback codec, used by selectCipherHandler when the preferences-backed one is not chosen.
     */
    fun newCipherHandler(): SecureBlockCodec {
        return SecureChannel4(DeviceKeyProvider(context))
    }

    /**
     * Codec that operates directly on the same preferences instance being migrated.
     */
    fun wrapPreferences(prefs: SharedPreferences): SecureBlockCodec {
        return PreferenceStorage(prefs)
    }
}
