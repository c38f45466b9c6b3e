/*
 * Builds an HttpTransport from either one given environment or DefaultSettings.ALL_ENVIRONMENTS.
 * One constructor also takes a proxy port and connection and socket timeouts in seconds.
 */
package app.crypto

import com.assaabloy.mobilekeys.api.tsm.Environment

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SessionConfig : HttpTransport {
    private val logger: Logger = LoggerFactory.getLogger(SessionConfig::class.java)!!

    /**
     * Logs the environment's display name, URL and public key at debug level, using a decoded
     * format string.
     */
    constructor(environment: Environment) : super(listOf(environment)) {
        logger.debug(StringDecoder.decode("", 'X', '\u00dc', 0x3.toChar()), environment.displayName(),
                environment.url(), environment.publicKey())
    }

    constructor() : super(DefaultSettings.ALL_ENVIRONMENTS)

    constructor(proxyPort: Int, connectionTimeoutSeconds: Int, socketTimeoutSeconds: Int)
            : super(DefaultSettings.ALL_ENVIRONMENTS, proxyPort, connectionTimeoutSeconds, socketTimeoutSeconds, false)

    companion object {
        // JvmField exposes tag as a plain static field to Java callers.
        @JvmField
        val tag = StringDecoder.decode("", 'z', '\u00db', 0x0.toChar())
    }
}
