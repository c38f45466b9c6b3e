/*
 * Wraps a Mobile Keys channel as a ReaderSession that forwards each APDU command's bytes to the
 * channel and returns the response data. Any status word other than NO_ERROR goes to the host, and
 * a token the host returns is posted to its card info. Construction registers a reporter and posts
 * the host's auth token. close() shuts the channel, dispatches the reporter to the host and posts
 * the host's challenge.
 */
package app.crypto

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord

class KeysReaderSession(
    keys: MobileKeys,
    private val host: SeosCardSession
) : ReaderSession {
    /**
     * Opened on first access only. Calling close() or isSessionOpen() before any process() call
     * opens the session first.
     */
    private val core by lazy {
        ReaderApduChannel(keys).apply { openSession() }
    }
    /**
     * Casts keys to MobileKeysReader, so construction throws ClassCastException for any other
     * MobileKeys implementation.
     */
    private val keyRegistry = ReaderSessionReporter(
        (keys as MobileKeysReader).getCommand()
    ).apply { register() }

    init {
        host.getCardInfo().post(host.getAuthToken())
    }

    override fun process(
        command: ApduCommand
    ): ApduResult {
        // Reports a status to the host. A null return posts nothing; a non-null token replaces
        // what card info holds.
        val handleError: (StatusWord) -> Unit = { status ->
            host.handleStatusWord(status)?.let { newToken ->
                host.getCardInfo().post(newToken)
            }
        }

        return try {
            val response = core.processApdu(command.toBytes())
            val status = response.status
            if (status != StatusWord.NO_ERROR) {
                handleError(status)
            }
            ApduResult(response.data)
        } catch (exception: Exception) {
            // For example, an IOException gives a null status here, so the reply carries
            // FILE_NOT_FOUND while the host is told UNKNOWN.
            val status = (exception as? StatusWordException2)?.statusWord
            val payload = (status ?: StatusWord.FILE_NOT_FOUND).toBytes()

            host.getLogger().error(
                StringTable.decodeMixed("", '=', '\u0015', '\u0002'),
                exception
            )

            handleError(status ?: StatusWord.UNKNOWN)

            ApduResult(payload)
        }
    }

    override fun close() {
        host.getLogger().debug(StringTable.decodeMixed("", '6', 'x', '\u0002'))

        core.close()
        // Runs after the channel is closed.
        host.dispatchCommand(keyRegistry)
        host.getCardInfo().post(host.getChallenge())
    }

    override fun isSessionOpen(): Boolean = core.isSessionOpen
}
