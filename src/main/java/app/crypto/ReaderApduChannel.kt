/*
 * Passes raw APDU byte arrays to a MobileKeys reader session and maps the outcome to response
 * bytes, status words or exceptions. The session and the opened flag are the shared state, and
 * openSession, directly or through activate, must run before processApdu or transceive. A
 * select-AID command is checked with SeosApduUtils.isSeosAid and replaced by a select of the SEOS
 * applet AID, while all other commands go to the session unchanged. Local failures become
 * FILE_NOT_FOUND or WRONG_LENGTH responses, and the CardConnection methods turn
 * StatusWordException2 into TransceiveException.
 */
package app.crypto

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.internal.util.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants

import java.io.Closeable

import org.slf4j.LoggerFactory

/**
 * APDU communication channel with the SEOS® applet running on a reader device.
 */
class ReaderApduChannel(private val mobileKeys: MobileKeys) :
    CardConnection, ProcessorSource, Closeable {
    private val logger = LoggerFactory.getLogger(ReaderApduChannel::class.java)

    private var session: ReaderSession? = null
    /**
     * closeSession never resets this flag, so after the first successful open, openSession does
     * nothing again and needsReopen can report a closed session.
     */
    private var opened = false

    override val version: Int
        get() = 0x000

    override val errorMessage: String?
        get() = null

    /**
     * @return `true` if a reader session was opened but is no longer open
     */
    override fun needsReopen(): Boolean {
        // Opened and then closed gives true && true, so true; a channel that was never opened
        // gives false.
        return !isSessionOpen && opened
    }

    override val isSessionOpen: Boolean
        get() = session?.isSessionOpen ?: false

    class ApduResponse(
        val data: ByteArray,
        val status: StatusWord,
    )

    @Throws(StatusWordException2::class)
    fun processApdu(apdu: ByteArray): ApduResponse {
        logger.debug(StringDecoder.decode("", '\t', '\u0003') + HexUtils.toHex(apdu))

        /**
         * With no session, the elvis branch throws StatusWordException2 carrying FILE_NOT_FOUND;
         * the lambda itself only exits through its return statements.
         */
        session?.let { session ->
            try {
                // A "select AID" command is replaced by a "select seos applet AID" command.
                val command = ApduCommand.parse(apdu)
                val data = command.data
                val response2 =
                    if (command.isSelectAid) {
                        // A select for any other AID is answered here with FILE_NOT_FOUND and
                        // never reaches the session.
                        if (!SeosApduUtils.isSeosAid(data)) {
                            logger.warn(StringDecoder.decode("", 'l', '\u0003'), HexUtils.toHex(data))
                            return ApduResponse(StatusWord.FILE_NOT_FOUND.toBytes(), StatusWord.FILE_NOT_FOUND)
                        }
                        val response1 = session.process(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()))
                        // On NO_ERROR the caller gets a response built by wrapResponse from its
                        // own requested AID data; any other applet-select status is passed back
                        // unchanged.
                        when(response1.status()){
                            StatusWord.NO_ERROR -> SeosApduUtils.wrapResponse(data)
                            else -> response1
                        }
                    } else {
                        session.process(command)
                    }

                logger.debug(StringDecoder.decode("", '\u00e9', '\u0004') + response2.toHexString())
                return ApduResponse(response2.toBytes(), response2.status())

            } catch (e: RuntimeException) {
                logger.error(StringDecoder.decode("", '\u00ff', '\u0005'), HexUtils.toHex(apdu), e)
                return ApduResponse(StatusWord.WRONG_LENGTH.toBytes(), StatusWord.WRONG_LENGTH)
            }
        } ?: throw StatusWordException2(StringDecoder.decodeWithSeed("", '+', '8', '\u0003'), StatusWord.FILE_NOT_FOUND)
    }

    /**
     * Starts a reader session.
     */
    @Throws(StatusWordException2::class)
    fun openSession() {
        if (opened) return
        logger.debug(StringDecoder.decode("", '\u00a9', '\u0001'))
        try {
            session = mobileKeys.openReaderSession()
            // Set only after the session is obtained, so a failed open leaves the flag false and a
            // later call can try again.
            opened = true
        } catch (e: MobileKeysException) {
            throw StatusWordException2(StringDecoder.decode("", ')', '\u0004'), e, StatusWord.UNKNOWN)
        } catch (e: RuntimeException) {
            throw StatusWordException2(StringDecoder.decode("", '\u0015', '\u0002'), e, StatusWord.UNKNOWN)
        }
    }

    /**
     * Stops the reader session.
     */
    fun closeSession() {
        logger.debug(StringDecoder.decode("", ']', '\u0001'))
        // Does nothing if no session was ever opened; the session reference is kept.
        session?.close()
    }

    /**
     * Opens the reader session.
     * @return always `null`
     */
    override fun activate(): ByteArray? {
        try {
            openSession()
            return null
        } catch (e: StatusWordException2) {
            // Only the message is carried over; the status word and cause are dropped.
            throw TransceiveException(e.message)
        }
    }

    override fun close() {
        closeSession()
    }

    /**
     * Processes an APDU command and returns the response bytes.
     * @param requestApdu the command APDU
     * @return the response APDU
     */
    override fun transceive(requestApdu: ByteArray): ByteArray {
        return try {
            // Only the response bytes are returned, and the separate status field is not passed
            // on.
            processApdu(requestApdu).data
        } catch (e: StatusWordException2) {
            throw TransceiveException(e.message)
        }
    }

    fun requestReadback() {
        mobileKeys.scheduleReadback()
    }

    /**
     * Each call builds a new channel that shares mobileKeys but has its own unopened session
     * state.
     */
    override fun getProcessor(): CardConnection =
        ReaderApduChannel(mobileKeys)
}
