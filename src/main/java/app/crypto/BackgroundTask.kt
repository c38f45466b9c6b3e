package app.crypto

import android.os.AsyncTask

/**
 * Runs a lambda without parameters and return value on a background thread.
 */
class BackgroundTask(val action: () -> Unit) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void): Void? {
        action()
        return null
    }

}
