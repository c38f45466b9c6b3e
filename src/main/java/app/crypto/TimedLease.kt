package app.crypto

class TimedLease(private val clock: Clock = SystemTimeSource()) {

    private var owner: Any? = null
    private var notBefore = 0L
    private var lockedAt = 0L

    // Throws once the lease is available by time but has been held for more than 20 seconds.
    private fun ensureMonotonic(currentTime: Long) {
        if (currentTime >= notBefore && currentTime > lockedAt + 20000L)
            throw IllegalStateException(
                StringTable.decodeMixed("", '\u00a0', '|', '\u0000') + currentTime +
                StringTable.decodeMixed("", '\u0004', '\u00c2', '\u0001') + lockedAt +
                StringTable.decodeMixed("", '\u00d6', 'H', '\u0000') + notBefore +
                StringTable.decode("", '\u0011', '\u0001') + owner
            )
    }

    @Synchronized
    fun tryAcquire(holder: Any): Boolean {
        val now = clock.currentMillis()
        return if (owner == null && now >= notBefore) {
            owner = holder; lockedAt = now; true
        } else {
            ensureMonotonic(now)
            false
        }
    }

    @JvmOverloads
    @Synchronized
    fun releaseAfter(holder: Any, delayMs: Long = 0L): Boolean =
        if (owner === holder) {
            notBefore = clock.currentMillis() + delayMs; owner = null; true
        } else false

    fun isOwnedBy(holder: Any): Boolean = owner === holder

    // Releases the holder's lease; no one else acquires it for the next 2 seconds (as HCE's release after a session).
    fun startTimeout(holder: Any): Boolean = releaseAfter(holder, 2000L)
}
