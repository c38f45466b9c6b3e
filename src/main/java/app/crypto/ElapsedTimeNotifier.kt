/*
 * When delivered, reports the current elapsed real time to the listener, but only if the entries
 * map is non-empty.
 */
package app.crypto

import android.os.SystemClock

// Emits elapsed real time via listener
class ElapsedTimeNotifier<T>(
    val entries: Map<String, T>,
    val listener: (Long) -> Unit
) : AdvertiserCallback<Void> {
    override fun deliver(value: Void?) {
        if (entries.isNotEmpty())
            listener(SystemClock.elapsedRealtime())
    }
}
