/*
 * Keeps cookies in memory per host, with no check of path, expiry or secure flag. Saving replaces
 * stored cookies that have the same name, and loading returns everything stored for the host.
 */
package app.crypto

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class MapCookieJar : CookieJar {

    private val cookiesByHost: MutableMap<String, List<Cookie>>

    init {
        this.cookiesByHost = HashMap()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val host = url.host()
        // Example: stored a=1 and b=2, then saving a=3 leaves b=2 followed by a=3.
        cookiesByHost[host] = cookiesByHost[host].orEmpty().filter { old -> cookies.none { it.name() == old.name() } } + cookies
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookies = cookiesByHost[url.host()]
        return cookies ?: ArrayList()
    }
}
