package app.crypto

/**
 * Settings of the phone acting as a reader's peripheral (enhanced tap): what it advertises and
 * serves ([ConnectionPolicy]) and how its GATT sessions with the reader are timed.
 */
interface ReaderInfo2 : ConnectionPolicy {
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
