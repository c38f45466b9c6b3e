@file:JvmName("IterableJoinKt")

package app.crypto

/** Joins the elements of an iterable into a string, separated by a separator. */
@JvmOverloads
fun <T> joinToString(
        separator: CharSequence,
        iterable: Iterable<T>,
        transform: ((T) -> String)? = { it.toString() }): String {
    return iterable.joinToString(separator = separator, transform = transform)
}
