package app.crypto

import android.os.SystemClock
import com.assaabloy.mobilekeys.api.ble.Reader

/**
 * The registry of readers seen while scanning.
 *
 * Each advertisement is parsed by [AdvertisementParser] into a [ReaderInfo] and fed, with its RSSI, to the
 * reader of that address; the [readerListener] hears when a reader appears, is updated and disappears (not
 * seen for [BleScanSettings.scanTimeout]), and the [scanListener] hears when the first reader comes into range
 * ([ScanListener.onReady]) and when the last one is gone ([ScanListener.onScanResult2]).
 *
 * @param bleScanner The scan settings (timeouts, RSSI sensitivity, default vendor data).
 * @param executor The thread that runs the cleanup of readers no longer seen.
 * @param readerListener The listener to handle reader events.
 * @param scanListener The listener to handle readers coming into and going out of range.
 */
abstract class ReaderFactory<T : BleDevice>(
    private val bleScanner: BleScanSettings,
    private val executor: TaskExecutor,
    private val readerListener: ReaderListener,
    private val scanListener: ScanListener
) {

    private val parser = AdvertisementParser(bleScanner.defaultAdvertisementVendorData())
    private val knownReaders = LinkedHashMap<String, ReaderImpl>()
    private var running = false

    private val cleanupTask: Runnable = object : Runnable {
        override fun run() {
            removeStaleReaders(SystemClock.elapsedRealtime())
            if (running) {
                executor.offerTaskWithTimeout(this, bleScanner.scanCleanupInterval())
            }
        }
    }

    abstract fun createFilteredReader(id: String, info: ReaderInfo): ReaderImpl

    abstract fun unwrapReader(reader: T): T

    /**
     * The reader the packet comes from, updated with its advertisement and RSSI.
     */
    fun readerFor(packet: Packet): ReaderImpl {
        val info = parser.parseAdvertisement(packet.data)
        val address = packet.tag
        var reader = knownReaders[address]
        val isNew = reader == null
        if (reader == null) {
            reader = createFilteredReader(address, info)
            knownReaders[address] = reader
        }
        reader.update(packet, info, bleScanner.rssiSensitivity())
        @Suppress("UNCHECKED_CAST")
        val seen = unwrapReader(reader as T)
        if (isNew) {
            readerListener.onReaderFound(seen)
            if (knownReaders.size == 1) {
                scanListener.onReady()
            }
        } else {
            readerListener.onReaderUpdated(seen)
        }
        return reader
    }

    /**
     * The readers in sight, as they are now.
     */
    @Suppress("UNCHECKED_CAST")
    fun readers(): List<T> = knownReaders.values.map { unwrapReader(it as T) }

    fun startReaders() {
        if (!running) {
            running = true
            executor.offerTaskWithTimeout(cleanupTask, bleScanner.scanCleanupInterval())
        }
    }

    fun stopReaders() {
        running = false
        executor.removeTask(cleanupTask)
    }

    fun clearReaders() {
        stopReaders()
        knownReaders.clear()
    }

    /**
     * Drops the readers not seen for the scan timeout; when none is left the scan listener hears it.
     */
    fun removeStaleReaders(now: Long) {
        if (knownReaders.isEmpty()) {
            return
        }
        val iterator = knownReaders.values.iterator()
        while (iterator.hasNext()) {
            val reader = iterator.next()
            if (now - reader.lastScanTimeStamp() > bleScanner.scanTimeout()) {
                iterator.remove()
                @Suppress("UNCHECKED_CAST")
                readerListener.onReaderLost(unwrapReader(reader as T))
            }
        }
        if (knownReaders.isEmpty()) {
            scanListener.onScanResult2()
        }
    }
}
