/*
 * Receives Bluetooth GATT server events and forwards them to a GattServerSession through a task
 * executor, so the session changes state on the executor's thread and not on the binder callback
 * thread. The executor is held weakly, and once it is gone, events are dropped. Write requests are
 * answered straight away on the callback thread, using the server given to setGattServer, which
 * must be set before any reply can go out.
 */
package app.crypto

import app.util.StringCipher
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.lang.ref.WeakReference
import java.util.Arrays

internal class GattServerCallback(dispatcher: TaskExecutor, private val store: GattServerSession, private val serviceAddedListener: ((Int, BluetoothGattService) -> Unit)? = null) : BaseGattServerCallback() {
    private val logger = LoggerFactory.getLogger(GattServerCallback::class.java)!!
    /**
     * Held weakly so this callback does not keep the executor alive; each forwarding site uses
     * get()?. and skips the task without notice when the executor is gone.
     */
    private val dispatcherRef = WeakReference(dispatcher)
    /**
     * Null until setGattServer runs; while it is null, sendResponse does nothing and the remote
     * device gets no reply.
     */
    private var gattServer: BluetoothGattServer? = null

    fun setGattServer(gattServer: BluetoothGattServer) {
        this.gattServer = gattServer
    }

    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        super.onConnectionStateChange(device, status, newState)
        // Only the connected and disconnected states reach the store; intermediate states such as
        // connecting are ignored.
        dispatcherRef.get()?.offerTask(Runnable {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                store.onConnect(device)
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                store.onDisconnect(device)
            }
        })
    }

    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        dispatcherRef.get()?.offerTask(Runnable {
            logger.debug(StringCipher.decode("", 'I', '\u0004') + mtu)
            store.onMtuChanged(device, mtu)
        })
    }

    override fun onDescriptorWriteRequest(device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor, preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value)
        val notification = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        // The values are arrays, so their contents are compared, since == would compare
        // references. Any other value makes no store call but is still answered below.
        if (Arrays.equals(notification, value)) {
            logger.debug(StringCipher.decodeKeyed("", '\u00e3', '!', '\u0002') + device)
            dispatcherRef.get()?.offerTask(Runnable {
                // Both calls run in one task, so the store records the subscription before it
                // marks the device ready.
                store.onSubscribe(device, descriptor)
                store.onDeviceReady(device)
            })
        } else {
            val disableNotification = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            if (Arrays.equals(disableNotification, value)) {
                logger.debug(StringCipher.decodeKeyed("", '\u00a1', '\u00fc', '\u0000') + device)
                dispatcherRef.get()?.offerTask(Runnable { store.onUnsubscribe(device) })
            }
        }

        // The reply is sent here, not queued, so it does not wait on the executor; the written
        // bytes are stored on the descriptor and echoed back.
        if (responseNeeded) {
            descriptor.value = value
            sendResponse(device, requestId, value)
        }
    }

    private fun sendResponse(device: BluetoothDevice, requestId: Int, value: ByteArray?) {
        logger.debug(StringCipher.decodeKeyed("", '\u0014', '}', '\u0001'))
        // Reports success at offset 0 with the given payload, whatever the store later does with
        // the request.
        gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value)
    }

    override fun onCharacteristicWriteRequest(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic, preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value)
        // Every characteristic write goes to the store's onRead, whatever the characteristic,
        // offset or prepared-write flag.
        dispatcherRef.get()?.offerTask(Runnable { store.onRead(device, value) })

        if (responseNeeded) {
            sendResponse(device, requestId, value)
        }
    }

    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        super.onNotificationSent(device, status)
        dispatcherRef.get()?.offerTask(Runnable {
            // A successful notification marks the device ready again; a failure is only logged
            // with its status.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                store.onDeviceReady(device)
            } else {
                logger.debug(StringCipher.decode("", 'm', '\u0004'), status)
            }
        })
    }

    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        super.onServiceAdded(status, service)
        // Called directly on the callback thread, unlike the session events above.
        serviceAddedListener?.also { it(status, service) }
    }
}
