/*
 * Decides whether the current Android device is accepted by testing a set of predicates against
 * its lowercased Build manufacturer, model and product. These three values are read once into
 * companion-object constants, so every resolver shares them. resolveMode passes them in
 * manufacturer, model, product order and returns GRANTED on a match, DENIED otherwise. By default
 * the only predicate is AcceptRule.
 */
package app.crypto

import android.os.Build
import java.util.Locale
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Resolves an [OpeningListener.Result] for the current device.
 *
 * The resolver keeps a set of predicates over the lowercased manufacturer, model
 * and product. Any predicate returning `true` yields [OpeningListener.Result.GRANTED].
 */
class BleModeResolver @JvmOverloads constructor(
    val predicates: Set<((String, String, String) -> Boolean)> = setOf(AcceptRule),
) {
    private val logger: Logger = LoggerFactory.getLogger(BleModeResolver::class.java)

    init {
        // Logs manufacturer and product once for each instance, at construction.
        logger.debug(
            StringDecoder.decodeTriple("", 141.toChar(), 247.toChar(), 0.toChar()),
            MANUFACTURER, PRODUCT
        )
    }

    /**
     * Returns [OpeningListener.Result.GRANTED] if any predicate matches the current device,
     * otherwise [OpeningListener.Result.DENIED].
     */
    fun resolveMode(): OpeningListener.Result {
        // any stops at the first predicate that returns true, so later ones are not called; an
        // empty set gives false and therefore DENIED.
        val accepted = predicates.any { it(MANUFACTURER, MODEL, PRODUCT) }

        return if (accepted) {
            logger.debug(
                StringDecoder.decodeSimple("", 206.toChar(), 3.toChar()),
                MANUFACTURER, MODEL, PRODUCT
            )
            OpeningListener.Result.GRANTED
        } else {
            logger.debug(
                StringDecoder.decodeSimple("", 41.toChar(), 4.toChar()),
                MANUFACTURER, MODEL, PRODUCT
            )
            OpeningListener.Result.DENIED
        }
    }

    companion object {
        private var junk = StringDecoder.decodeSimple("", 193.toChar(), 2.toChar())

        init {
            junk = StringDecoder.decodeTriple("", 31.toChar(), 98.toChar(), 1.toChar())
        }

        @JvmStatic
        private fun noopA() {
        }

        @JvmStatic
        private fun noopB() {
        }

        @JvmStatic
        private fun noopC() {
        }

        /**
         * A null Build field falls back to junk, which the companion init has already set, since
         * these initializers run after it in declaration order; the lowercasing means predicates
         * must compare against lowercase text.
         */
        private val MANUFACTURER: String = Build.MANUFACTURER?.lowercase(Locale.getDefault()) ?: junk
        private val PRODUCT: String = Build.PRODUCT?.lowercase(Locale.getDefault()) ?: junk
        private val MODEL: String = Build.MODEL?.lowercase(Locale.getDefault()) ?: junk
    }

    /**
     * Default predicate: matches one specific manufacturer and product.
     */
    object AcceptRule : (String, String, String) -> Boolean {
        /**
         * The model argument is received but not compared.
         */
        override fun invoke(manufacturer: String, model: String, product: String): Boolean =
            manufacturer == StringDecoder.decodeSimple("", 94.toChar(), 2.toChar()) &&
                product == StringDecoder.decodeSimple("", 59.toChar(), 2.toChar())
    }
}
