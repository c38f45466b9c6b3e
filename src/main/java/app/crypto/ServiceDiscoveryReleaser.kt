/*
 * Turns a per-service callback into a semaphore signal: each call releases one permit whatever the
 * index or service, so a thread blocked in acquire can continue.
 */
package app.crypto

import android.bluetooth.BluetoothGattService
import java.util.concurrent.Semaphore

class ServiceDiscoveryReleaser(private val semaphore: Semaphore) :
    ((Int, BluetoothGattService) -> Unit) {
    override fun invoke(serviceIndex: Int, service: BluetoothGattService) {
        this.onServiceReady(serviceIndex, service)
    }

    fun onServiceReady(serviceIndex: Int, service: BluetoothGattService) {
        semaphore.release()
    }
}
