package app.crypto

class AppException : RuntimeException {
    /**
     * Constructs a `RuntimeException` with the specified detail
     * message.
     *
     * @param message the detail message.
     */
    constructor(message: String) : super(message)
}
