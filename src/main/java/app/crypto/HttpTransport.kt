/*
 * Sends HTTP requests through one OkHttp client built at construction and returns the status code
 * and body as an HttpResponse. The init block sets timeouts, redirect following, retries and an
 * in-memory cookie jar. It limits TLS to the modern spec unless allowLegacyTls is set, and pins
 * each given environment host to its public key. All public request variants funnel into request,
 * which builds a Call, executes it synchronously and parses the Response; any exception along the
 * way is logged and rethrown as SeosException2.
 */
package app.crypto

import com.assaabloy.mobilekeys.api.tsm.Environment
import okhttp3.Call
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.bouncycastle.util.encoders.Base64
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

open class HttpTransport @JvmOverloads constructor(
    environments: List<Environment>? = null,
    connectTimeoutMs: Int = CONNECT_TIMEOUT_MS,
    readTimeoutMs: Int = READ_TIMEOUT_MS,
    writeTimeoutMs: Int = WRITE_TIMEOUT_MS,
    allowLegacyTls: Boolean = false
) : ConnectionInfo {

    private val client: OkHttpClient

    private val logger: Logger = LoggerFactory.getLogger(HttpTransport::class.java)!!
    /**
     * Each transport gets its own jar, so cookies persist across every request made through this
     * client but are not shared with other instances.
     */
    private val cookieJar = MapCookieJar()

    init {

        val tlsConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .build()

        val httpClientBuilder = OkHttpClient.Builder().apply {
            connectTimeout(connectTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            readTimeout(readTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            writeTimeout(writeTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            followRedirects(true)
            followSslRedirects(true)
            retryOnConnectionFailure(true)
            cookieJar(cookieJar)

            // Unless relaxed, only modern TLS connections are allowed
            if (!allowLegacyTls) {
                connectionSpecs(listOf(tlsConnectionSpec))
            }
        }
        // Pinning is added only when environments is non-null; an empty list still installs a
        // pinner, but it holds no pins.
        environments?.apply {
            CertificatePinner.Builder().apply {
                forEach { env ->
                    add(env.host(), env.publicKey())
                }
            }.also {
                httpClientBuilder.certificatePinner(it.build())
            }
        }
        this.client = httpClientBuilder.build()
    }

    @Throws(SeosException2::class)
    override fun request(
        urlString: String,
        contentType: String,
        body: String?,
        method: ConnectionInfo.HttpMethod
    ): HttpResponse {

        logger.debug(StringTable.decodeSimple("", 'Û', '\u0001'), method.name, urlString, body)

        // The URL is parsed inside the try, so a malformed string is reported as SeosException2
        // like any network failure.
        try {
            val url = URL(urlString)
            return buildCall(method, url, contentType, body)
                .execute()
                .parse(url)
        } catch (e: Exception) {
            logger.warn(StringTable.decodeSimple("", '±', '\u0004'), e)
            throw SeosException2(e.message, e)
        }
    }

    @Throws(SeosException2::class)
    override fun requestSimple(url: String, method: ConnectionInfo.HttpMethod): HttpResponse {
        // Delegates with a fixed content type and a null body, so buildCall attaches no
        // RequestBody.
        return request(url, StringTable.decodeSimple("", 'B', '\u0002'), null, method)
    }

    @Throws(SeosException2::class)
    override fun requestWithType(
        url: String,
        body: String?,
        method: ConnectionInfo.HttpMethod
    ): HttpResponse {
        return request(url, StringTable.decodeSimple("", '(', '\u0001'), body, method)
    }

    @Throws(SeosException2::class)
    override fun requestDeferred(url: String, method: ConnectionInfo.HttpMethod): () -> HttpResponse {
        // Nothing is sent until the returned lambda is invoked, and errors surface only at that
        // point.
        return {
            requestSimple(url, method)
        }
    }

    private fun buildCall(
        method: ConnectionInfo.HttpMethod,
        url: URL,
        contentType: String,
        body: String?
    ): Call {

        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader(StringTable.decodeTriple("", '¤', 'Î', '\u0003'), contentType)
            .addHeader(StringTable.decodeTriple("", '~', 'Ó', '\u0001'), contentType)

        // GET never gets a body, and neither does any method when body is null. A non-empty body
        // whose content type equals the fixed string reuses the cached mediaType. Any other body
        // is sent with a media type parsed from contentType on each call; for example, an empty
        // body with that fixed type takes this second branch.
        val requestBody = if (method != ConnectionInfo.HttpMethod.GET && body != null) {
            if (body.isNotEmpty() && contentType == StringTable.decodeSimple("", '²', '\u0003')) {
                RequestBody.create(mediaType, body)
            } else {
                RequestBody.create(MediaType.parse(contentType), body)
            }
        } else {
            null
        }
        requestBuilder.method(method.name, requestBody)

        // When the URL carries user info, it is Base64-encoded in the companion charset and added
        // as a header after a fixed prefix.
        url.userInfo?.apply {
            logger.debug(StringTable.decodeTriple("", '±', 'ó', '\u0000'))
            val userCredentials = String(Base64.encode(this.toByteArray(charset)), charset)
            requestBuilder.addHeader(StringTable.decodeSimple("", 'ñ', '\u0002'), StringTable.decodeSimple("", '\u0012', '\u0000')  + userCredentials)
        }

        val request = requestBuilder.build()
        return client.newCall(request)
    }

    @Throws(IOException::class, SeosException2::class)
    private fun Response.parse(url: URL): HttpResponse {
        val statusCode = code()
        // OkHttp's string() reads the whole body and closes it; a missing body gives null content.
        val bodyContent = body()?.string()

        // Success and failure responses differ only in log level; non-success codes other than 503
        // are still returned to the caller.
        if (HttpResponse.isSuccessCode(statusCode)) {
            logger.debug(StringTable.decodeSimple("", '\u0007', '\u0004'), statusCode, url.toString(), bodyContent)
        } else {
            logger.warn(StringTable.decodeSimple("", 'x', '\u0002'), url, statusCode, bodyContent)
        }

        // A 503 response is reported as an error
        if (statusCode == 503) {
            throw SeosException2(StringTable.decodeSimple("", '\u008a', '\u0005'))
        }

        return HttpResponse(statusCode, bodyContent)
    }

    companion object {

        @JvmField
        val SHARED_CONSTANT: String = StringTable.decodeTriple("", 'U', 'È', '\u0002')

        /**
         * These are the constructor's default timeouts in milliseconds, converted to Long when the
         * client is built.
         */
        const val CONNECT_TIMEOUT_MS = 6000
        const val READ_TIMEOUT_MS = 15000
        const val WRITE_TIMEOUT_MS = 5000

        /**
         * This is resolved once when the companion initializes; Charset.forName throws if the name
         * is unsupported.
         */
        private val charset = Charset.forName(StringTable.decodeTriple("", '0', '\u0003', '\u0000'))

        private val mediaType = MediaType.parse(StringTable.decodeTriple("", 'Â', '\u0080', '\u0001'))
    }
}
