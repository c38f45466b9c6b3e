package app.crypto

/**
 * A plugin of the event tracker that keeps or drops each event on its own.
 */
interface EventFilter : ItemMapper {

    /**
     * @return the event, or null to drop it
     */
    fun filterEvent(message: ApduMessage): ApduMessage?

    override fun mapAll(apduMessages: Iterable<ApduMessage>): Iterable<ApduMessage> =
        apduMessages.mapNotNull { filterEvent(it) }
}
