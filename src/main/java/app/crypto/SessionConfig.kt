package app.crypto

import com.assaabloy.mobilekeys.api.tsm.Environment

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SessionConfig : HttpTransport {
    private val logger: Logger = LoggerFactory.getLogger(SessionConfig::class.java)!!

    constructor(environment: Environment) : super(listOf(environment)) {
        logger.debug(decodeMessage("", 'X', '\u00dc', 0x3.toChar()), environment.displayName(),
                environment.url(), environment.publicKey())
    }

    constructor() : super(DefaultSettings.defaultEnvironments)

    constructor(proxyPort: Int, connectionTimeoutSeconds: Int, socketTimeoutSeconds: Int)
            : super(DefaultSettings.defaultEnvironments, proxyPort, connectionTimeoutSeconds, socketTimeoutSeconds, false)

    companion object {
        @JvmField
        val tag = decodeMessage("", 'z', '\u00db', 0x0.toChar())
    }
}
