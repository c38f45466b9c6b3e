/*
 * Keeps an encrypted secret in private SharedPreferences and can rewrite its stored form. The
 * constructor gets the preferences store once through a reflective call on Context. readKeyState
 * then reads entries from that store and decrypts the stored Base64 ciphertext and IV with a codec
 * from createCipher. When the plaintext is short, it pads the secret, re-encrypts it and commits
 * the new ciphertext and IV. Every reflective call rethrows the cause of any
 * InvocationTargetException, so callers see the exception the invoked method threw.
 */
package app.crypto

import android.content.Context
import android.content.SharedPreferences
import app.util.StringCipher
import java.lang.reflect.InvocationTargetException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class KeyStorage(private val context: Context) :
    CommandHandler {
    companion object {
        @JvmField
        val KEY_ALIAS: String = StringTable.decodeTriple("", '\u00a1', '.', '\u0001')
        @JvmField
        val KEY_SECRET: String = StringTable.decodeSimple("", '\r', '\u0004')
        @JvmField
        val KEY_IV: String = StringTable.decodeTriple("", '\u00f1', '1', '\u0002')
        /**
         * This value is both the length below which a decrypted secret is rewritten and the exact
         * length it is padded to.
         */
        val MAX_BLOB_LENGTH: Int = 32767
    }

    private val preferences: SharedPreferences
    private val logger: Logger =
        LoggerFactory.getLogger(KeyStorage::class.java)!!

    init {
        // This instance is resolved once, at construction, and opened with MODE_PRIVATE; every
        // read and write in readKeyState goes through it.
        preferences = try {
            Context::class.java
                .getMethod(StringCipher.decodeSimple("", 'u', '\u0002'), String::class.java, Int::class.javaPrimitiveType)
                .invoke(context, StringTable.decodeTriple("", 'v', 'O', '\u0000'), Context.MODE_PRIVATE) as SharedPreferences
        } catch (e: InvocationTargetException) {
            // Unwraps the reflection wrapper so the caller gets the invoked method's own
            // exception; the !! throws NullPointerException if there is no cause.
            throw e.cause!!
        }
    }

    // A stored blob shorter than MAX_BLOB_LENGTH is padded and written back re-encrypted.
    override fun readKeyState(): CommandHandler.Result {
        var newKeyNeeded: Boolean
        val alias: String? = try {
            SharedPreferences::class.java
                .getMethod(StringCipher.decodeSimple("", 'f', '\u0002'), String::class.java, String::class.java)
                .invoke(preferences, StringTable.decodeSimple("", '\u00a5', '\u0002'), null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        // Work continues only when this first entry exists and the second entry read below is
        // absent; any other combination returns EMPTY without touching storage.
        newKeyNeeded = alias != null
        if (newKeyNeeded) {
            val secret: String? = try {
                SharedPreferences::class.java
                    .getMethod(StringCipher.decodeSimple("", '\u0017', '\u0003'), String::class.java, String::class.java)
                    .invoke(preferences, StringTable.decodeSimple("", '\u00f3', '\u0001'), null) as String?
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            newKeyNeeded = secret == null
        }
        if (newKeyNeeded) {
            // A fresh codec is built on each pass, and the same instance both decrypts and
            // re-encrypts.
            val cipher: SecureBlockCodec = createCipher()
            val cipherTextBase64: String? = try {
                SharedPreferences::class.java
                    .getMethod(StringCipher.decodeSimple("", '5', '\u0001'), String::class.java, String::class.java)
                    .invoke(preferences, StringTable.decodeSimple("", '\u00c8', '\u0004'), null) as String?
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            val ivBase64: String? = try {
                SharedPreferences::class.java
                    .getMethod(StringCipher.decodeSimple("", '\u0002', '\u0003'), String::class.java, String::class.java)
                    .invoke(preferences, StringTable.decodeSimple("", '\u008e', '\u0004'), null) as String?
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            // This throws NullPointerException if the codec returns null; a missing ciphertext or
            // IV entry is handed to the payload as null.
            val secret: ByteArray = cipher.decrypt(
                EncryptedPayload(
                    cipherTextBase64,
                    EncryptedPayload.Encoding.BASE64,
                    ivBase64,
                    EncryptedPayload.Encoding.BASE64
                )
            )!!
            var updateResult: CommandHandler.Result
            if (secret.size < MAX_BLOB_LENGTH) {
                logger.warn(StringTable.decodeSimple("", '\u0097', '\u0000'), secret.size, MAX_BLOB_LENGTH)
                // copyOf pads with zero bytes, so a 16-byte secret becomes the 16 original bytes
                // followed by 32751 zeros.
                val clampedSecret: ByteArray = secret.copyOf(MAX_BLOB_LENGTH)
                // The IV returned in blob is stored next to the new ciphertext and replaces the
                // old IV, so the two entries stay a matching pair.
                val blob: EncryptedPayload = cipher.encrypt(clampedSecret, null)
                val editor: SharedPreferences.Editor = try {
                    SharedPreferences::class.java
                        .getMethod(StringCipher.decodeTriple("", '2', '5', '\u0000'))
                        .invoke(preferences) as SharedPreferences.Editor
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                }
                editor.putString(StringTable.decodeSimple("", '\u00d0', '\u0000'), blob.cipherText)
                editor.putString(StringTable.decodeSimple("", '\u0013', '\u0000'), blob.iv)
                // commit writes synchronously and reports whether the write succeeded, which
                // decides between SUCCESS and FAILED.
                val ok: Boolean = editor.commit()
                updateResult = if (ok) CommandHandler.Result.SUCCESS else CommandHandler.Result.FAILED
            } else {
                // A secret of 32767 bytes or longer is left exactly as stored.
                updateResult = CommandHandler.Result.EMPTY
            }
            return updateResult
        } else {
            return CommandHandler.Result.EMPTY
        }
    }

    /**
     * Each call returns a new codec backed by a DeviceKeyProvider for this storage's context.
     */
    fun createCipher(): SecureBlockCodec {
        return SecureChannel4(
            DeviceKeyProvider(context)
        )
    }
}
