/*
 * Runs Android BLE scans through BluetoothLeScanner on top of BleMonitor, and restarts them when
 * the enabled flag changes or a scan fails. canScan picks a platform scan mode from the configured
 * ScanMode and the enabled flag, builds one ScanFilter per lock service UUID and starts a scan
 * with a fresh ScanResultCallback; doScan stops that scan and drops the callback. Each result is
 * queued on the scheduler, its RSSI raised by a 0 to 10 level from rssiLevels, wrapped in a Packet
 * and dispatched. activeScanMode remembers the running scan's mode, so a second start with the
 * same mode is refused.
 */
package app.crypto

import android.annotation.TargetApi
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.assaabloy.mobilekeys.api.ble.ScanMode
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Collections
import java.util.TreeMap

@TargetApi(21)
internal open class BleScanner3(context: Context, taskExecutor: TaskExecutor, events: ScanEvents, timer: BleScanSettings) : BleMonitor(context, taskExecutor, events, timer), ScanListener {

    /**
     * Non-null only while a scan started by canScan runs; doScan needs this same instance to stop
     * it.
     */
    private var callback: ScanCallback? = null

    /**
     * Platform ScanSettings mode of the last started scan, compared by canScan with the newly
     * resolved mode.
     */
    var activeScanMode: Int = 0
        private set

    /**
     * Selects BALANCED over LOW_POWER under OPTIMIZE_POWER_CONSUMPTION; onReady sets it and
     * onScanResult2 clears it.
     */
    var enabled: Boolean = false
        private set

    private val scanner: BluetoothLeScanner?
        get() {
            // Read again on every access, so it is null whenever the adapter offers no LE scanner,
            // as when Bluetooth is off.
            val adapter = bluetoothAdapter
            return adapter.bluetoothLeScanner
        }

    override fun isReadyToScan(): Boolean = isBleEnabled && !isScanActive

    override fun releaseResources() {
        doScan()
    }

    override fun stopScanning() {
        doScan()
    }

    // Stops the running scan, if any
    override fun doScan(): Boolean {
        logger.debug(StringTable.decodeSimple("", '\u0070'.toChar(), '\u0004'.toChar()))

        // With no callback no scan is running, and the method still returns true.
        if (callback != null) {
            val leScanner = scanner
            if (leScanner != null) {
                leScanner.stopScan(callback)
                // Cleared only after a real stop; if the scanner is unavailable the callback is
                // kept.
                callback = null
            } else {
                logger.warn(StringTable.decodeSimple("", '\u0026'.toChar(), '\u0002'.toChar()))
            }
        }

        return true
    }

    // Starts a scan filtered on the configured service UUIDs
    override fun canScan(): Boolean {
        try {
            // Throws when no usable ScanMode is configured; the generic catch below turns that
            // into false.
            val scanMode: Int = resolveScanMode(this.enabled)
            // A running scan is replaced only when the mode differs, e.g. enabled going from false
            // to true moves a power-optimized scan from LOW_POWER to BALANCED.
            if (isScanActive && scanMode == activeScanMode) {
                logger.warn(StringTable.decodeTriple("", '\u0056'.toChar(), '\u00c6'.toChar(), '\u0001'.toChar()), activeScanMode)
                return false
            }

            val leScanner = scanner
            if (leScanner != null) {
                val serviceUuids = scanConfiguration.lockServiceCodeUuids()
                logger.debug(StringTable.decodeTriple("", '\u00ec'.toChar(), 'n'.toChar(), '\u0003'.toChar()), serviceUuids.keys, scanMode)
                
                var builder = scanConfiguration.scanFilterBuilder()
                if (builder != null) {
                    logger.warn(StringTable.decodeTriple("", 's'.toChar(), 'd'.toChar(), '\u0000'.toChar()))
                } else {
                    builder = ScanFilter.Builder()
                }

                // The one builder is reused: each setServiceUuid replaces the previous UUID and
                // build() returns a separate filter, giving one filter per UUID.
                val filters = serviceUuids.values.mapTo(ArrayList()) {
                    val parcelUuid = ParcelUuid(it.serviceUuid)
                    builder!!.setServiceUuid(parcelUuid).build()
                }

                val settings = scanConfiguration.scanSettings()
                // Configured settings replace the mode-derived ones, yet activeScanMode still
                // records scanMode.
                val finalSettings = if (settings != null) {
                    logger.warn(StringTable.decodeTriple("", '\u00c1'.toChar(), '\u0019'.toChar(), '\u0000'.toChar()))
                    settings
                } else {
                    createSettingsBuilder(scanMode).build()
                }

                // A new callback for every start, so doScan stops exactly this scan.
                callback = ScanResultCallback()
                leScanner.startScan(filters, finalSettings, callback)
                activeScanMode = scanMode
                return true
            } else {
                return false
            }
        } catch (e: SecurityException) {
            // Missing Bluetooth permissions end up here; both catches fall through to return
            // false.
            logger.warn(StringTable.decodeTriple("", '\u00e0'.toChar(), '\u007e'.toChar(), '\u0003'.toChar()), e.message)
        } catch (e: Exception) {
            logger.warn(StringTable.decodeSimple("", '\u0076'.toChar(), '\u0000'.toChar()), e.message)
        }

        return false
    }

    override fun onScanResult2() {
        logger.debug(StringTable.decodeTriple("", '\u0062'.toChar(), '\u00ac'.toChar(), '\u0000'.toChar()))
        // The flag only matters when canScan next resolves the mode, hence the restart.
        enabled = false
        restart()
    }

    override fun onReady() {
        logger.debug(StringTable.decodeSimple("", '\u00b7'.toChar(), '\u0002'.toChar()))
        enabled = true
        restart()
    }

    override fun onScanTimeout() {
    }

    override fun onFailure() {
    }

    /**
     * Report delay 0 has the platform deliver each result at once through onScanResult instead of
     * batching them.
     */
    open fun createSettingsBuilder(i: Int): ScanSettings.Builder {
        return ScanSettings.Builder()
            .setScanMode(i).setReportDelay(0L)
    }

    /**
     * OPTIMIZE_PERFORMANCE gives LOW_LATENCY whatever z is; OPTIMIZE_POWER_CONSUMPTION gives
     * BALANCED when z is true and LOW_POWER otherwise.
     */
    private fun resolveScanMode(z: Boolean): Int {
        val scanMode = scanConfiguration.scanMode()
        if (scanMode != null) {
            when (scanMode) {
                ScanMode.OPTIMIZE_PERFORMANCE -> return ScanSettings.SCAN_MODE_LOW_LATENCY
                ScanMode.OPTIMIZE_POWER_CONSUMPTION -> return if (z) ScanSettings.SCAN_MODE_BALANCED else ScanSettings.SCAN_MODE_LOW_POWER
            }
        }
        // Reached when scanMode() returns null or a value other than the two handled.
        throw UnsupportedOperationException(StringTable.decodeTriple("", '\u00b5'.toChar(), '\u00d7'.toChar(), '\u0002'.toChar()))
    }

    // --- Inner Classes ---

    private inner class ScanResultCallback : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Processing is handed to the scheduler instead of running inside the callback.
            scheduler.offerTask(Runnable {
                try {
                    val device = result.device
                    // The level is added to the raw RSSI: -50 finds key -52 because lowerEntry is
                    // strictly below, level 7, giving -43; -80 falls to the Integer.MIN_VALUE
                    // entry and stays -80.
                    val rssi2 = getLevelForRssi(result.rssi) + result.rssi
                    
                    val packet = Packet.obtain(
                        device.address,
                        rssi2,
                        result.scanRecord!!.bytes,
                        result.timestampNanos / 1000000
                    )
                    
                    dispatchResult(packet)
                    // recycle() runs as soon as dispatchResult returns, so handlers see the packet
                    // only during that call.
                    packet.recycle()
                    
                } catch (e: SecurityException) {
                    logger.warn(StringTable.decodeSimple("", '\u0003'.toChar(), '\u0003'.toChar()), e.message)
                }
            })
        }

        override fun onBatchScanResults(list: List<ScanResult>) {
            logger.debug(StringTable.decodeSimple("", '\u00f1'.toChar(), '\u0002'.toChar()), list.size)
            // Sorts the list in place by ascending RSSI, so the weakest results are queued first.
            Collections.sort<ScanResult>(list, rssiComparator)
            
            for (result in list) {
                scheduler.offerTask(Runnable {
                    try {
                        val device = result.device
                        val rssi2 = result.rssi + getLevelForRssi(result.rssi)
                        
                        val packet = Packet.obtain(
                            device.address,
                            rssi2,
                            result.scanRecord!!.bytes,
                            result.timestampNanos / 1000000
                        )
                        
                        dispatchResult(packet)
                        packet.recycle()
                        
                    } catch (e: SecurityException) {
                        logger.warn(StringTable.decodeSimple("", '\u00b2'.toChar(), '\u0000'.toChar()), e.message)
                    }
                })
            }
        }

        override fun onScanFailed(errorCode: Int) {
            logger.error(StringTable.decodeSimple("", '\u00f7'.toChar(), '\u0002'.toChar()), errorCode)
            // The listener is told first, then the scan is restarted.
            resultListener.onFailure()
            restart()
        }
    }

    companion object {

        private val logger: Logger = LoggerFactory.getLogger(BleScanner3::class.java)

        // RSSI thresholds mapped to signal levels from 0 to 10
        private val rssiLevels: TreeMap<Int?, Int?> = TreeMap()


        init {
            rssiLevels[-43] = 10
            rssiLevels[-46] = 9
            rssiLevels[-49] = 8
            rssiLevels[-52] = 7
            rssiLevels[-55] = 6
            rssiLevels[-58] = 5
            rssiLevels[-61] = 4
            rssiLevels[-64] = 3
            rssiLevels[-67] = 2
            rssiLevels[-70] = 1
            rssiLevels[Integer.MIN_VALUE] = 0
        }

        /**
         * Greatest key strictly below i: -46 maps to 8 via key -49, not 9; -70 and below map to 0,
         * and anything above -43 maps to 10.
         */
        fun getLevelForRssi(i: Int): Int = rssiLevels.lowerEntry(i).value as Int

        val rssiComparator: Comparator<ScanResult> = RssiComparator
    }
}
