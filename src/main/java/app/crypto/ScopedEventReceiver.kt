/*
 * Connects one event class on the CardState bus to a callback. Each incoming event is handed to
 * the callback together with whichever listener is currently registered.
 */
package app.crypto

import android.content.Context

import com.assaabloy.mobilekeys.api.EventReceiver

open class ScopedEventReceiver<ListenerType>(
        context: Context, private val eventClass: Class<*>, private val callback: EventHandler<ListenerType>) : EventReceiver {

    fun interface EventHandler<T> {
        fun eventReceived(listener: T, event: Any)
    }

    private val eventBus: CardState = CardState.getInstance(context.applicationContext)
    private var listener: ListenerType? = null

    override fun onEvent(event: Any) {
        // An event that arrives after unregisterReceiver has cleared the listener is ignored.
        listener?.let { callback.eventReceived(it, event) }
    }

    open fun registerReceiver(listener: ListenerType) {
        // The listener is set before the bus registration, so an event delivered straight away
        // already finds it.
        this.listener = listener
        eventBus.register(this, eventClass)
    }

    open fun unregisterReceiver() {
        listener = null
        eventBus.unregister(this, eventClass)
    }
}
