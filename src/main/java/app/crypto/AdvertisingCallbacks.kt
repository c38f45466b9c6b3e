package app.crypto

import android.content.Context

/**
 * Creates the GATT server session through which readers connect to the phone (enhanced tap).
 */
internal interface AdvertisingCallbacks {
    fun createScanner(executor: TaskExecutor, context: Context, callbacks: SessionCallbacks, settings: ReaderInfo2): BaseScanner
}
