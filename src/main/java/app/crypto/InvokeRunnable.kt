/*
 * Wraps a Kotlin lambda as a Runnable and discards its return value.
 */
package app.crypto

class InvokeRunnable(private val r: () -> Any): Runnable {

    override fun run() {
        r.invoke()
    }
}
