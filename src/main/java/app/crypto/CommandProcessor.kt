package app.crypto

import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Runs its [CommandHandler]s in order; a step that fails is reported as a [KeyErrorEvent] and the next one runs.
 * As a step of a job, it ends in the callback.
 */
class CommandProcessor @JvmOverloads constructor(
    private val handlers: List<CommandHandler>,
    private val events: ConnectionCallback,
    private val callback: MobileKeysCallback? = null
) : OutcomeProvider {

    private val logger: Logger = LoggerFactory.getLogger(CommandProcessor::class.java)!!

    @Throws(ApiException::class)
    fun migrate() {
        for (handler in handlers) {
            val result = handler.readKeyState()
            logger.debug("{}: {}", handler.javaClass.simpleName, result)
            if (result == CommandHandler.Result.FAILED) {
                events.onMessage(KeyErrorEvent())
            }
        }
    }

    override fun createOutcome(): OutcomeResult {
        return try {
            migrate()
            CallbackOutcome(callback)
        } catch (e: ApiException) {
            CallbackOutcome(callback, e)
        }
    }
}
