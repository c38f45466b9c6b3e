/*
 * Inline helpers that turn null checks, equality checks and conditions into calls of passed
 * lambdas, or into a call of a fail lambda returning Nothing, which must throw or never return.
 * The takeIfOrThrow, takeIfOrFail and requireTrue helpers return the checked value only when it is
 * non-null and passes the predicate. Other helpers wrap resource closing, sequence generation and
 * class-name lookup.
 */
@file:JvmName("ControlFlowKt")

package app.crypto

inline fun <T> useResource(block: (ResourceCloser) -> T): T {
    return ResourceCloser().use(block)
}

inline fun <T : Any> forEachGenerated(crossinline next: () -> T?, action: (T) -> Unit) {
    // generateSequence stops at the first null from next, so action runs for each value before it;
    // a next that never returns null keeps looping.
    for (item in generateSequence { next() }) {
        action(item)
    }
}

@Suppress("UNCHECKED_CAST")
inline fun <T, U : T> ifEqual(value: T, expected: U, perform: (U) -> Unit) {
    if (value == expected) {
        // Equality with expected is what lets value be treated as U here.
        perform(value as U)
    }
}

inline fun <T, U : T> ifNotEqual(value: T, unexpected: U, perform: (T) -> Unit) {
    if (value != unexpected) {
        perform(value)
    }
}

inline fun Any?.isNotNull(): Boolean = this != null

inline fun Any?.isNull(): Boolean = this == null

inline fun <T> T.isIn(vararg set: T): Boolean = this in set

private inline fun <reified T> T.objectClassName(): String {
    return T::class.java.simpleName ?: usssuu.b041004100410А0410АА("", '\u0091', '\u0005')
}

fun Any.simpleNameOf(): String {
    return this::class.java.simpleName ?: usssuu.b0410АА04100410АА("", '\u00b8', 'A', '\u0002')
}

fun <T> T.singletonList(): Iterable<T> {
    return listOf(this)
}

inline fun CharSequence?.isNullOrEmpty(): Boolean {
    return this == null || this.length == 0
}

inline fun <T> takeIfOrThrow(
    value: T?,
    predicate: (T) -> Boolean = { true },
    fail: () -> Nothing,
): T {
    // A null value or one failing predicate reaches fail; the default predicate accepts any
    // non-null value.
    return value?.takeIf { predicate(it) } ?: fail()
}

inline fun <T, U> takeIfOrThrow(
    first: T?,
    second: U?,
    predicate: (T, U) -> Boolean = { _, _ -> true },
    fail: () -> Nothing,
): Pair<T, U> {
    // Both values are checked for null first, so predicate never receives null.
    return if (first != null && second != null && predicate(first, second)) {
        Pair(first, second)
    } else {
        fail()
    }
}

inline fun <T> T?.takeIfOrFail(
    predicate: (T) -> Boolean = { true },
    fail: () -> Nothing,
): T {
    return this?.takeIf { predicate(it) } ?: fail()
}

inline fun Boolean.requireTrue(
    fail: () -> Nothing,
): Boolean {
    // false is not null, so takeIf is what turns it into null and routes it to fail.
    return this.takeIf { it } ?: fail()
}

inline fun (() -> Boolean).requireTrue(
    fail: () -> Nothing,
): Boolean {
    return this().takeIf { it } ?: fail()
}

// A Boolean passes only when it is true; any other value must be a T.
private inline fun <reified T> T.castOrThrow(
    fail: () -> Nothing,
): T {
    return this.takeIf { it !is Boolean || it }?.takeIf { it is T } ?: fail()
}
