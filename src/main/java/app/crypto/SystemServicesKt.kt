/*
 * Provides two helpers: one runs a lambda through BackgroundTask, and one returns an Android
 * system service chosen by its reified class. The service lookup maps each supported manager class
 * to a name decoded from StringTable. It passes that name to the application context's
 * getSystemService and casts the result back to the requested type. A class with no mapping throws
 * AppException carrying its simple name.
 */
package app.crypto

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.job.JobScheduler
import android.app.usage.NetworkStatsManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import android.os.Vibrator
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/**
 * Wraps the lambda in a new BackgroundTask and calls execute() on it. When and on which thread the
 * lambda runs depends on BackgroundTask.
 */
fun runInBackground(function: () -> Unit) {
    BackgroundTask(function).execute()
}

/**
 * Must be inline with a reified T so that T::class is known at runtime for the when below. Because
 * T is non-null, the final cast throws if getSystemService returns null, for example when a device
 * lacks the service.
 */
private inline fun <reified T : Any> getService(context: Context): T {
    // Every lookup goes through the application context, whatever kind of Context the caller
    // passes.
    val appContext = context.applicationContext
    // The match compares KClass values by equality, so only these exact classes are found.
    // Requesting a subclass or an interface of one of them falls through to the AppException
    // branch.
    return when (T::class) {
        // Each branch only decodes a service name and calls getSystemService. The single cast to T
        // after the when applies to all branches.
        PowerManager::class -> appContext.getSystemService(StringTable.decode("", '\'', '\u0004'))
        WindowManager::class -> appContext.getSystemService(StringTable.decode("", '\u0090', '\u0004'))
        LayoutInflater::class -> appContext.getSystemService(StringTable.decode("", '+', '\u0001'))
        ActivityManager::class -> appContext.getSystemService(StringTable.decode("", ' ', '\u0005'))
        AlarmManager::class -> appContext.getSystemService(StringTable.decode("", '\u001a', '\u0003'))
        NotificationManager::class -> appContext.getSystemService(StringTable.decodeMixed("", 'E', 'm', '\u0001'))
        KeyguardManager::class -> appContext.getSystemService(StringTable.decodeMixed("", 'P', '\u0081', '\u0001'))
        LocationManager::class -> appContext.getSystemService(StringTable.decode("", '\u00fa', '\u0000'))
        SearchManager::class -> appContext.getSystemService(StringTable.decode("", '\u00ef', '\u0001'))
        Vibrator::class -> appContext.getSystemService(StringTable.decode("", '\u00f6', '\u0005'))
        ConnectivityManager::class -> appContext.getSystemService(StringTable.decodeMixed("", '\'', '<', '\u0002'))
        WifiManager::class -> appContext.getSystemService(StringTable.decode("", 'C', '\u0004'))
        AudioManager::class -> appContext.getSystemService(StringTable.decodeMixed("", ' ', '\u00a4', '\u0000'))
        MediaRouter::class -> appContext.getSystemService(StringTable.decodeMixed("", '\u00f4', '\u0012', '\u0001'))
        TelephonyManager::class -> appContext.getSystemService(StringTable.decode("", '#', '\u0000'))
        InputMethodManager::class -> appContext.getSystemService(StringTable.decode("", '\\', '\u0003'))
        UiModeManager::class -> appContext.getSystemService(StringTable.decode("", '\u0092', '\u0003'))
        DownloadManager::class -> appContext.getSystemService(StringTable.decode("", '\u009d', '\u0002'))
        BluetoothManager::class -> appContext.getSystemService(StringTable.decode("", '\u00ae', '\u0000'))
        BatteryManager::class -> appContext.getSystemService(StringTable.decode("", '\u00f9', '\u0003'))
        JobScheduler::class -> appContext.getSystemService(StringTable.decode("", '\u00c5', '\u0004'))
        SubscriptionManager::class -> appContext.getSystemService(StringTable.decodeMixed("", '_', '0', '\u0001'))
        // Adding a service type needs a new branch here, with a name that getSystemService
        // accepts. Without one, the call throws at runtime rather than failing at compile time.
        NetworkStatsManager::class -> appContext.getSystemService(StringTable.decode("", '\u0011', '\u0002'))
        else -> throw AppException(T::class.simpleName!!)
    } as T
}
