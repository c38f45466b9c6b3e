package app.crypto

/**
 * The step of [CommandProcessor] that checks the access token the endpoint server requests are made with.
 */
class TransportHandler(private val appInfo: SessionSettings) : CommandHandler {

    override fun readKeyState(): CommandHandler.Result =
        if (appInfo.isReaderReady()) CommandHandler.Result.EMPTY else CommandHandler.Result.FAILED
}
