/*
 * Holds at most one Listener and forwards reset and mode-change events to it. setListener replaces
 * any previous listener; with none set, or after clearListener, notifications are dropped without
 * effect.
 */
package app.crypto

import com.assaabloy.mobilekeys.api.ble.BluetoothMode

open class ModeNotifier {

    interface Listener {
        fun onReset()
        fun onModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun clearListener() {
        this.listener = null
    }

    fun notifyReset() {
        listener?.onReset()
    }

    fun notifyModeChanged(old: BluetoothMode, new: BluetoothMode) {
        listener?.onModeChanged(old, new)
    }
}
