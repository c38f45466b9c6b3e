package app.crypto

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.network.NetworkConnectionEvent
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class ConnectionEventFactory(private val readerName: String, override val cardInfo: EventBus) : SeosCardSession {

    override val logger: Logger = LoggerFactory.getLogger(ConnectionEventFactory::class.java)!!

    override val sessionId: String
        get() = readerName

    override fun connectionOpenedEvent(): NetworkConnectionEvent {
        return NetworkConnectionEvent.connectionOpened(sessionId)
    }

    override fun connectionClosedEvent(): NetworkConnectionEvent {
        return NetworkConnectionEvent.connectionClosed(sessionId)
    }

    override fun handleStatusWord(word: StatusWord): NetworkConnectionEvent {
        return NetworkConnectionEvent.connectionInfo(sessionId, ReaderConnectionInfoType.fromStatusWord(word))
    }

    override fun dispatchCommand(handler: ConnectionCallback) {
        handler.execute()
    }

}
