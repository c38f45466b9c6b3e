/*
 * Emulates a card over NFC host card emulation, answering each reader command through a
 * ReaderSession built from the mobile keys API. A command gets an answer only when the endpoint is
 * personalized with at least one key and the screen is on or screen-off NFC is enabled. The first
 * command of an exchange takes a shared TimedLease for this service, creates the session and may
 * schedule a timeout. Deactivation or that timeout runs closeSession. The SeosCardSession
 * callbacks give the session opened, closed and info events.
 */
package app.crypto

import android.annotation.TargetApi
import android.nfc.cardemulation.HostApduService
import android.os.Build
import android.os.Bundle
import android.os.Handler

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.StatusWord

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.KITKAT)
open class ApduService : HostApduService(), SeosCardSession {

    private lateinit var readerSession: ReaderSession
    override fun getCardInfo(): CardState = CardState.getInstance(this)
    private val logger: Logger = LoggerFactory.getLogger(ApduService::class.java)
    override fun getLogger(): Logger = logger

    /**
     * Reason from the last onDeactivated, or -1 before any. getChallenge passes it to
     * createClosedEvent.
     */
    private var deactivationReason: Int = -1
    private val handler = Handler()
    /**
     * A single runnable instance, so removeCallbacks can cancel exactly the pending timeout.
     */
    private val closeTask = InvokeRunnable(::closeSession)

    val mobileKeys: MobileKeys
        get() = MobileKeysApi.getInstance().mobileKeys

    val nfcParameters: NfcParameters
        get() = MobileKeysApi.getInstance().readerConnectionController.nfcParameters

    private val attemptNfcWithScreenOff: Boolean
        get() = nfcParameters.attemptNfcWithScreenOff()

    /**
     * The lease is the jobRunner of the MobileKeys instance, which must be a MobileKeysApiHolder
     * for this cast to succeed.
     */
    private val connectionController: TimedLease
        get() = (mobileKeys as MobileKeysApiHolder).jobRunner

    /**
     * Indicates if NFC HCE should be available.
     * <p>
     * NFC will only be available if the following statements are true:
     * <ul>
     * <li>This app has been personalized and holds at least one mobile key.</li>
     * <li>The screen is on OR the screen is off and NFC is configured to be attempted with
     * the screen off.</li>
     * </ul>
     *
     * @return True if NFC should be on, false otherwise.
     */
    val isNfcAvailable: Boolean
        get() {
            if (!hasMobileKeys()) {
                return false
            } else if (ScreenState.isScreenActive(applicationContext)) {
                return true
            }
            return attemptNfcWithScreenOff
        }

    private fun hasMobileKeys(): Boolean {
        // Any exception while reading endpoint info or listing keys counts as having no keys, so
        // NFC stays unavailable.
        return try {
            val ei =  mobileKeys.endpointInfo
            ei.isPersonalized && !mobileKeys.listMobileKeys().isEmpty()
        } catch (e: Exception) {
            false
        }
    }

    override fun processCommandApdu(command: ByteArray, extras: Bundle?): ByteArray? {
        if (!isNfcAvailable) {
            return null
        }
        // While this service owns the lease, later commands reuse the existing readerSession
        // instead of creating a new one.
        if (!connectionController.isOwnedBy(this)) {
            // If the lease can't be acquired, the command gets no answer and no session is
            // created.
            if (!connectionController.tryAcquire(this)) {
                return null
            }
            readerSession = createReaderSession()

            val millis = nfcParameters.timeout()
            // For example, a timeout of 5000 closes the session 5 s after the first command. With
            // 0 or less, only deactivation closes it.
            if (millis > 0) {
                handler.postDelayed(closeTask, millis.toLong())
            }

        }
        return readerSession.process(ApduCommand.parse(command)).toBytes()
    }

    override fun onDeactivated(reason: Int) {
        deactivationReason = reason
        // The reason is stored first so the closed event can report it.
        closeSession()
    }

    override fun getSessionId() = StringDecoder.decode("", '\u00f7', '\u00d3', '\u0002')

    override fun getAuthToken() = createOpenedEvent()
    override fun getChallenge() = createClosedEvent(deactivationReason)
    override fun handleStatusWord(statusWord: StatusWord) = createInfoEvent(ReaderConnectionInfoType.fromStatusWord(statusWord))

    override fun dispatchCommand(msg: ReaderSessionReporter) {
        msg.execute()
    }

    fun createReaderSession(): ReaderSession {
        return ReaderSessionFactory.create(mobileKeys, this)
    }

    private fun closeSession() {
        // Cancels a pending timeout so a close caused by deactivation isn't followed by a second
        // one from the timer.
        handler.removeCallbacks(closeTask)
        // The session is closed only when releaseAfter returns true. It is called with a 2000 ms
        // delay.
        if (connectionController.releaseAfter(this, readerTimeoutMs)) {
            readerSession.close()
        }

    }

    companion object {
        private val readerTimeoutMs = 2000L
    }
}
