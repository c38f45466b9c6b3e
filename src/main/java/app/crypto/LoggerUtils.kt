package app.crypto

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Logging helpers.
 */
object LoggerUtils {

    /** SLF4J logger named after [T]'s simple name followed by the instance's identity tag. */
    private inline fun <reified T> T.taggedLogger(): Logger {
        val tag = T::class.java.simpleName ?: StringDecoder.decodeTriple("", 123.toChar(), 93.toChar(), 3.toChar())
        return LoggerFactory.getLogger("$tag-${identityTag(this)}")
    }

    /** SLF4J logger for [T]. */
    private inline fun <reified T> T.rootLogger(): Logger = LoggerFactory.getLogger(T::class.java)!!

    /**
     * Returns the object's identity hash code as a lowercase hex string,
     * left-padded with zeros to 8 characters.
     */
    @JvmStatic
    fun <T> identityTag(ref: T): String = formatHashHex(System.identityHashCode(ref))

    /** Hex formatting of an arbitrary int identity hash. */
    @JvmStatic
    fun formatHashHex(value: Int): String {
        val hex = (value.toLong() and 0xFFFFFFFFL).toString(16)
        return hex.padStart(8, '0')
    }
}
