package app.crypto

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.UUID

/**
 * The GATT client of an opening: connects to one reader at a time, subscribes to the reader's characteristic and
 * carries the frames of the session ([BleSessionCallbacks]) between the characteristic and the session.
 */
abstract class BaseGattCallback(
    protected val context: Context,
    protected val taskExecutor: TaskExecutor,
    protected val uuidPairs: Map<Int, UuidPair>,
    protected val sessionListener: BleSessionListener,
    protected val settings: ConnectionPolicy,
    protected val openingResult: OpeningListener.Result,
) : GattCallbackDelegate {

    private val logger: Logger = LoggerFactory.getLogger(BaseGattCallback::class.java)

    private var gatt: BluetoothGatt? = null
    private var device: BleDevice? = null
    private var session: BleSessionCallbacks? = null
    private var characteristic: BluetoothGattCharacteristic? = null
    private var subscribed = false

    abstract fun connectGatt(device: BluetoothDevice, callback: GattCallbackBase): BluetoothGatt?

    /**
     * @return true if the services of the connection are to be discovered again after a failed discovery
     */
    open fun shouldRefreshGatt(gatt: BluetoothGatt): Boolean = openingResult == OpeningListener.Result.GRANTED

    /**
     * Told of a connection state other than connected and disconnected.
     */
    open fun onConnectionState(newState: Int) {}

    /**
     * Told of a GATT operation that ended with an error status.
     */
    open fun onGattStatus(gatt: BluetoothGatt, status: Int) {}

    /**
     * @return true while a session with a reader runs
     */
    fun isBusy(): Boolean = session != null

    fun connectedDevice(): Device? = device

    /**
     * Connects to the reader and runs the session over the connection.
     *
     * @return false if a session already runs, the session refuses the reader or no connection could be made
     */
    fun tryConnect(device: BleDevice, session: BleSessionCallbacks): Boolean {
        if (isBusy() || !session.matchesDevice(device)) {
            return false
        }
        val manager = context.getSystemService(BluetoothManager::class.java) ?: return false
        val adapter = manager.adapter ?: return false
        this.device = device
        this.session = session
        subscribed = false
        gatt = connectGatt(adapter.getRemoteDevice(device.address()), GattCallbackBridge(taskExecutor, this))
        if (gatt == null) {
            reset()
            return false
        }
        return true
    }

    /**
     * Ends the running session and drops the connection.
     */
    fun reset() {
        session?.disconnect()
        session = null
        characteristic = null
        gatt?.disconnect()
    }

    fun disconnectAll() {
        session?.disconnect()
        gatt?.let {
            it.disconnect()
            it.close()
        }
        gatt = null
        device = null
        session = null
        characteristic = null
    }

    override fun onConnectionStateChanged(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            onGattStatus(gatt, status)
        }
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(gatt, SessionState.DISCONNECTED)
                    return
                }
                sessionListener.onSessionStateChanged(SessionState.CONNECTED)
                gatt.readRemoteRssi()
                gatt.requestConnectionPriority(settings.connectionPriority)
                if (settings.shouldNegotiateMtu()) {
                    gatt.requestMtu(ApduChunker.MAX_CHUNK_SIZE)
                } else {
                    gatt.discoverServices()
                }
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                sessionListener.onSessionStateChanged(SessionState.DISCONNECTED)
                val ended = device
                val running = session != null
                gatt.close()
                if (this.gatt === gatt) {
                    this.gatt = null
                }
                device = null
                if (running) {
                    session?.disconnect()
                    session = null
                    sessionListener.onDeviceStateChanged(ended, SessionState.DISCONNECTED)
                } else {
                    sessionListener.onDeviceSessionEnded(ended, SessionState.CLOSED)
                }
            }
            else -> onConnectionState(newState)
        }
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            session?.requestMtu(mtu)
        } else {
            onGattStatus(gatt, status)
        }
        gatt.discoverServices()
    }

    override fun onRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
        val device = device ?: return
        if (status == BluetoothGatt.GATT_SUCCESS) {
            sessionListener.onRssiReceived(device, rssi)
        } else {
            onGattStatus(gatt, status)
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            onGattStatus(gatt, status)
        }
        val found = uuidPairs.values.firstNotNullOfOrNull { pair ->
            gatt.getService(pair.serviceUuid)?.getCharacteristic(pair.characteristicUuid)
        }
        if (found == null) {
            if (status != BluetoothGatt.GATT_SUCCESS && shouldRefreshGatt(gatt)) {
                gatt.discoverServices()
            } else {
                fail(gatt, SessionState.DISCONNECTED)
            }
            return
        }
        characteristic = found
        gatt.setCharacteristicNotification(found, true)
        val descriptor = found.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG)
        if (descriptor == null) {
            fail(gatt, SessionState.DISCONNECTED)
            return
        }
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt.writeDescriptor(descriptor)
    }

    override fun onWriteCompleted(gatt: BluetoothGatt) {
        val session = session ?: return
        if (!subscribed) {
            subscribed = true
            sessionListener.onSessionStateChanged(SessionState.SUBSCRIBED)
            session.startSession()
        }
        transmitOrReceive(gatt, session)
    }

    override fun onValueChanged(gatt: BluetoothGatt, value: ByteArray) {
        val session = session ?: return
        session.writeData(value)
        if (this.session === session) {
            transmitOrReceive(gatt, session)
        }
    }

    override fun onConnectionChanged(gatt: BluetoothGatt, type: GattEvent) {
        logger.warn(type.message)
        if (type.isFatal) {
            fail(gatt, SessionState.DISCONNECTED)
        }
    }

    private fun transmitOrReceive(gatt: BluetoothGatt, session: BleSessionCallbacks) {
        val target = characteristic ?: return
        if (session.isReady) {
            sessionListener.onSessionStateChanged(SessionState.TRANSMIT)
            target.value = session.readData()
            target.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            gatt.writeCharacteristic(target)
        } else {
            sessionListener.onSessionStateChanged(SessionState.RECEIVE)
        }
    }

    private fun fail(gatt: BluetoothGatt, state: SessionState) {
        val failed = device
        session?.disconnect()
        session = null
        characteristic = null
        gatt.disconnect()
        gatt.close()
        if (this.gatt === gatt) {
            this.gatt = null
        }
        device = null
        sessionListener.onDeviceStateChanged(failed, state)
    }

    companion object {
        /** The Client Characteristic Configuration descriptor of the Bluetooth specification. */
        private val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
