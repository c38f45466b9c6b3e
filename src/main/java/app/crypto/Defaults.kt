/*
 * Holds a private timeout constant of 20,000 milliseconds, meaning 20 seconds.
 */
package app.crypto

internal object Defaults {
    private const val timeoutMillis: Long = 20_000
}
