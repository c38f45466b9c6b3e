/*
 * Adapts a reader name and card state to the SeosCardSession interface, turning each session
 * callback into a network connection event tagged with that reader name. The reader name also
 * serves as the session id, and dispatchCommand calls execute on the given reporter directly
 * rather than queuing it.
 */
package app.crypto

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.network.NetworkConnectionEvent
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class ConnectionEventFactory(private val readerName: String, private val cardInfo: CardState) : SeosCardSession {

    private val logger: Logger = LoggerFactory.getLogger(ConnectionEventFactory::class.java)!!

    override fun getCardInfo(): CardState = cardInfo

    override fun getLogger(): Logger = logger

    override fun getSessionId(): String = readerName

    override fun getAuthToken(): NetworkConnectionEvent {
        return NetworkConnectionEvent.connectionOpened(readerName)
    }

    override fun getChallenge(): NetworkConnectionEvent {
        return NetworkConnectionEvent.connectionClosed(readerName)
    }

    override fun handleStatusWord(word: StatusWord): NetworkConnectionEvent {
        // Converts the status word to a reader connection info type before wrapping it, so every
        // event from this instance carries the same reader name.
        return NetworkConnectionEvent.connectionInfo(readerName, ReaderConnectionInfoType.fromStatusWord(word))
    }

    override fun dispatchCommand(handler: ReaderSessionReporter) {
        handler.execute()
    }

}
