package app.crypto

/**
 * A connection to a card that answers APDUs: the session that carries a reader's APDUs over BLE.
 */
interface CardConnection {
    val version: Int

    val errorMessage: String?

    /**
     * @return `true` if the connection was activated and has since closed
     */
    fun needsReopen(): Boolean

    val isSessionOpen: Boolean

    /**
     * Activates the connection.
     * @return data to send first, or `null`
     */
    fun activate(): ByteArray?

    fun transceive(requestApdu: ByteArray): ByteArray

    fun close()
}
