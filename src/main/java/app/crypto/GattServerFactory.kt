/*
 * Builds BLE session objects: instances create GattServerSession scanners, and the static
 * createTimer returns a BleAdvertiser on Lollipop and later, and throws on older levels.
 */
package app.crypto

import app.util.StringCipher
import android.content.Context
import android.os.Build
import java.util.NoSuchElementException
import kotlin.jvm.JvmStatic

internal class GattServerFactory : AdvertisingCallbacks {
    override fun createScanner(executor: TaskExecutor, context: Context, callbacks: SessionCallbacks, settings: ReaderInfo2): BaseScanner =
        GattServerSession(executor, context, callbacks, settings)

    companion object {
        @JvmStatic
        fun createTimer(context: Context, dispatcher: TaskExecutor, connectionPolicy: ReaderInfo2, connectionListener: BleConnectionListener): BleScanner4 {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return BleAdvertiser(context, dispatcher, connectionPolicy, connectionListener)
            }
            // Below Lollipop, reflection finds the VERSION_CODES constant equal to the running SDK
            // level, for example level 19 matches KITKAT, and puts its name in the
            // IllegalStateException.
            for (f in Build.VERSION_CODES::class.java.fields) {
                if (f.getInt(null) == Build.VERSION.SDK_INT) {
                    throw IllegalStateException(StringCipher.decode("", 'P', '\u0005') + f.name)
                }
            }
            // Reached only when no constant matches the running level.
            throw NoSuchElementException(StringCipher.decodeKeyed("", 'h', '\u0096', '\u0002'))
        }
    }
}
