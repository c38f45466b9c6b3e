/*
 * Keeps the set of event names that may pass through, and lets an APDU message through only when
 * its type's event name is in that set. Construction first loads the set from preferences, falling
 * back to the names of every EventType. It then starts a background GET against a URL built from
 * the platform tag and a user-agent path. On success it replaces the set with the server's answer
 * and writes it back to preferences, so the next construction starts from it.
 */
package app.crypto

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import app.util.StringCipher
import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter
import com.google.gson.Gson
import java.lang.reflect.InvocationTargetException
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.concurrent.Executor
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * If rewriteUrl fails, baseUrl defaults to null, and no fetch is ever made. The executor is a
 * parameter, so the background task can run on a caller-chosen executor.
 */
internal class EventFilterStore(
    context: Context,
    clientName: String,
    private val preferences: SharedPreferences,
    private val config: ConnectionInfo,
    private val baseUrl: String? = rewriteUrl(PlatformHelper.getPlatformTag(context), clientName),
    private val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR
) : EventFilter {

    /**
     * filterEvent reads this, and the fetch task's success callback reassigns it.
     */
    private var eventFilter: ValidEventFilter

    constructor(context: Context, clientName: String) : this(
        context,
        clientName,
        DeviceInfo.sharedPreferences(context),
        HttpTransport()
    )

    /**
     * A new HashSet is built on every read, so each time it reflects EventType.values() at that
     * moment.
     */
    private val eventNames: Set<String>
        get() {
            val set = hashSetOf<String>()
            for (eventType in ApduMessage.EventType.values()) {
                set.add(eventType.eventName)
            }
            return set
        }

    init {
        // getStringSet returns the eventNames default when the key is absent, so on first run
        // every event type is allowed.
        this.eventFilter = ValidEventFilter(
            preferences.getStringSet(StringTable.decodeText("", '\u00f3', '\u0004'), eventNames)!!
        )
        // This call comes after the assignment above, so eventFilter is already set before any
        // fetch callback can replace it.
        fetchEvents()
    }

    override fun filterEvent(message: ApduMessage): ApduMessage? {
        // The same message object is returned when allowed, and null when its event name is
        // missing from the current set.
        return message.takeIf { it.type.eventName in eventFilter.events }
    }

    private fun fetchEvents() {
        // A null baseUrl skips the request entirely, and the stored or default set stays in force.
        baseUrl?.let {
            val task = TaskFactory.createTask(
                config.requestDeferred(it, ConnectionInfo.HttpMethod.GET),
                { ex -> LOG.warn(StringTable.decodeText("", '<', '\u0001'), ex) },
                {
                    // Failed responses leave the current set untouched, and exceptions only reach
                    // the warning log.
                    if (it.isSuccess) {
                        // The parsed body replaces the whole filter, not merged with the old set.
                        eventFilter = Gson().fromJson(it.body, ValidEventFilter::class.java)
                        // Obtains the preferences editor reflectively
                        val editor = try {
                            SharedPreferences::class.java.getMethod(StringCipher.decode("", 'q', '\u0005')).invoke(this.preferences)
                        } catch (e: InvocationTargetException) {
                            // This rethrows the underlying exception instead of the reflection
                            // wrapper.
                            throw e.cause!!
                        }
                        (editor as SharedPreferences.Editor)
                            .putStringSet(StringTable.decodeText("", '\u00cb', '\u0005'), eventFilter.events)
                            .apply()
                    }
                })
            // This returns at once, and the result lands later on the task's callbacks.
            executeTask(task)
        }
    }

    private fun executeTask(task: AsyncTask<Void, Void, *>) {
        task.executeOnExecutor(this.executor)
    }

    companion object {

        private val DECODED_TEXT = StringTable.decodeLabel("", '\u00f1', '1', '\u0001')
        private val DECODED_LABEL = StringTable.decodeLabel("", 'L', '\u00b4', '\u0002')

        private val LOG: Logger = LoggerFactory.getLogger(EventFilterStore::class.java)

        /**
         * The user-agent string is appended to the URL's path. For example, path "/a" becomes "/a"
         * followed by the user agent. Scheme, host and port are kept, and query and fragment are
         * dropped. Either parse failure is logged and yields null.
         */
        private fun rewriteUrl(url: String, clientName: String): String? {
            val userAgent = buildUserAgent(clientName)
            try {
                val split = URL(url)
                val uri = URI(split.protocol, null, split.host, split.port, split.path + userAgent, null, null)
                return uri.toURL().toExternalForm()
            } catch (me: MalformedURLException) {
                LOG.error(StringTable.decodeText("", 'X', '\u0004'), url, me)
            } catch (me: URISyntaxException) {
                LOG.error(StringTable.decodeLabel("", '\u0080', '\u001b', '\u0001'), userAgent, me)
            }
            return null
        }

        private fun buildUserAgent(clientName: String): String {
            // The result has the form prefix + MANUFACTURER/MODEL/RELEASE + separator + clientName
            // + "/", so it always ends with a slash.
            return StringTable.decodeLabel("", 'd', '\u00ef', '\u0000') +
                "${Build.MANUFACTURER}/${Build.MODEL}/${Build.VERSION.RELEASE}" +
                StringTable.decodeLabel("", '\u00fa', '\u00ce', '\u0003') + "$clientName/"
        }
    }
}
