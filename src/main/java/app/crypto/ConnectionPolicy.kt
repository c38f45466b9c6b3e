package app.crypto

/**
 * How the GATT sessions with a reader are timed and connected; [ReaderConfig] and the app's ReaderConnectionParams
 * hold them.
 */
interface ConnectionPolicy {
    val connectionPriority: Int
    val connectionTimeout: Int
    val disconnectionTimeout: Int
    val apduTimeout: Int
    val apduFragmentTimeout: Int
    val eotPayload: ByteArray

    fun shouldNegotiateMtu(): Boolean
    fun autoConnect(): Boolean
    fun transportFlags(): Int
    fun physicalFlags(): Int
}
