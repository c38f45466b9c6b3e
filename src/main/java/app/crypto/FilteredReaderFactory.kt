package app.crypto

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

/**
 * Factory class for creating filtered readers.
 *
 * This class extends the [ReaderFactory] and overrides the [createFilteredReader] method
 * to create a [ReaderImpl] instance whose signal filter comes from the [SignalFilterCreator].
 *
 * @param bleScanner The BLE scanner instance for scanning devices.
 * @param executor The thread that runs the reader cleanup.
 * @param readerListener The listener to handle reader events.
 * @param scanListener The listener to handle scan events.
 * @param signalFilterCreator The creator of the signal filter for each reader id.
 */
class FilteredReaderFactory(
    bleScanner: BleScanSettings,
    executor: TaskExecutor,
    readerListener: ReaderListener,
    scanListener: ScanListener,
    private val signalFilterCreator: SignalFilterCreator
) : ReaderFactory<Reader>(bleScanner, executor, readerListener, scanListener) {

    override fun createFilteredReader(id: String, info: ReaderInfo): ReaderImpl =
        ReaderImpl(
            id,
            info.name,
            info,
            signalFilterCreator.createFilter(id)
        )

    override fun unwrapReader(reader: Reader): Reader =
        (reader as ReaderImpl).snapshot() as Reader
}
