package app.crypto

import android.os.AsyncTask

/**
 * Background tasks: [work] runs off the main thread, then [onSuccess] with its result or [onError] with its
 * exception runs on the main thread.
 */
internal object TaskFactory {

    @Suppress("DEPRECATION")
    fun <T> createTask(
        work: () -> T,
        onError: (Exception) -> Unit,
        onSuccess: (T) -> Unit
    ): AsyncTask<Void, Void, *> = object : AsyncTask<Void, Void, T?>() {

        private var error: Exception? = null

        override fun doInBackground(vararg params: Void?): T? =
            try {
                work()
            } catch (e: Exception) {
                error = e
                null
            }

        @Suppress("UNCHECKED_CAST")
        override fun onPostExecute(result: T?) {
            val failure = error
            if (failure != null) {
                onError(failure)
            } else {
                onSuccess(result as T)
            }
        }
    }
}
