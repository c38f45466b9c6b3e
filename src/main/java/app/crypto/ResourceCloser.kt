/*
 * Collects Closeable objects through track and closes all of them in one close call, in reverse
 * order of tracking. For example, if A and then B are tracked, B is closed before A.
 */
package app.crypto

import java.io.Closeable

class ResourceCloser : Closeable {
    private val closeables: MutableList<Closeable> = ArrayList()

    fun <T : Closeable> track(closeable: T): T {
        closeables.add(closeable)
        return closeable
    }

    override fun close() {
        // Every tracked object is still closed when an earlier close fails. Only the first failure
        // is kept, and it is rethrown after the loop, so later failures are dropped.
        var thrown: Throwable? = null
        if (!closeables.isEmpty()) {
            /* Ensure that closeables are closed in reverse opening order.
            */
            val iterator: ListIterator<Closeable> = closeables.listIterator(closeables.size)
            while (iterator.hasPrevious()) {
                try {
                    iterator.previous().close()
                } catch (t: Throwable) {
                    if (thrown == null) {
                        thrown = t
                    }
                }
            }
        }

        thrown?.let { throw it }

    }
}
