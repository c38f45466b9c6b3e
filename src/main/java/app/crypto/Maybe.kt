/*
 * Wraps a value that may be absent. Every call to empty() returns the same shared instance, cast
 * to the requested type, and its value is null.
 */
package app.crypto

internal class Maybe<T> {
    var value: T? = null

    constructor(value: T) {
        this.value = value
    }

    private constructor() {
    }

    companion object {
        private val EMPTY: Maybe<Any> = Maybe()

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> empty(): Maybe<T> {
            return EMPTY as Maybe<T>
        }
    }
}
