/*
 * Declares what a Seos card session exposes; only handleStatusWord has a default, returning null,
 * so implementers supply everything else.
 */
package app.crypto

import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

interface SeosCardSession {
    fun getCardInfo(): CardState
    fun getLogger(): Logger
    fun dispatchCommand(command: ReaderSessionReporter)
    fun handleStatusWord(statusWord: StatusWord): Any? = null
    fun getSessionId(): String
    fun getAuthToken(): Any
    fun getChallenge(): Any
}
