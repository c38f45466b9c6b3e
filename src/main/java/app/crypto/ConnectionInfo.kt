package app.crypto

/**
 * Sends requests to the endpoint server.
 */
interface ConnectionInfo {

    enum class HttpMethod {
        GET,
        POST,
        PUT;

        companion object {
            @JvmStatic
            fun fromString(value: String): HttpMethod = valueOf(value)
        }
    }

    @Throws(SeosException2::class)
    fun request(urlString: String, contentType: String, body: String?, method: HttpMethod): HttpResponse

    @Throws(SeosException2::class)
    fun requestSimple(url: String, method: HttpMethod): HttpResponse

    @Throws(SeosException2::class)
    fun requestWithType(url: String, body: String?, method: HttpMethod): HttpResponse

    @Throws(SeosException2::class)
    fun requestDeferred(url: String, method: HttpMethod): () -> HttpResponse
}
