package app.crypto

import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

interface SeosCardSession {
    val cardInfo: CardState
    val logger: Logger
    fun dispatchCommand(command: ConnectionCallback2)
    fun handleStatusWord(statusWord: StatusWord): Any? = null
    val sessionId: String
    val authToken: Any
    val challenge: Any
}
