package app.crypto

import android.content.Context
import android.os.Build

/**
 * From API 23 on, moves the stored session from the device-key cipher (SecureChannel4) to PreferenceStorage,
 * once: when that storage holds a key of its own, or nothing is stored, there is nothing to move.
 */
class PreferenceMigrator(private val context: Context) : CommandHandler {

    override fun readKeyState(): CommandHandler.Result {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return CommandHandler.Result.EMPTY
        }
        val prefs = SecureElementConnector(context).getPreferences(context)
        val storage = PreferenceStorage(prefs)
        if (prefs.all.isEmpty() || storage.isValid) {
            return CommandHandler.Result.EMPTY
        }
        val moved = PreferenceKeyStore2.persistSession(SecureChannel4(DeviceKeyProvider(context)), storage, prefs)
        return if (moved) CommandHandler.Result.SUCCESS else CommandHandler.Result.FAILED
    }
}
