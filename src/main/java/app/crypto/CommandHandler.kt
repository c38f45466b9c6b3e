package app.crypto

/**
 * One step of carrying stored state over to the current storage: the key blob, the key preferences, ...
 */
interface CommandHandler {

    enum class Result {
        /** the state was carried over */
        SUCCESS,
        /** there was nothing to carry over */
        EMPTY,
        FAILED
    }

    fun readKeyState(): Result
}
