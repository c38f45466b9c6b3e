/*
 * Orders scan results by ascending RSSI, weakest signal first.
 */
package app.crypto

import android.bluetooth.le.ScanResult

internal object RssiComparator : Comparator<ScanResult> {

    override fun compare(scanResult1: ScanResult, scanResult2: ScanResult): Int {
        return scanResult1.rssi - scanResult2.rssi
    }
}
