/*
 * Runs a BLE GATT peripheral that serves one central at a time and relays data between it and a
 * session channel. canStart opens the server and adds one primary service per configured channel,
 * blocking on a semaphore between additions. Server callbacks then drive the session through
 * onConnect, onSubscribe, onMtuChanged, onDeviceReady, onRead, onUnsubscribe and onDisconnect.
 * Each callback checks the shared conn against the calling device first. Outgoing bytes leave
 * through write as notifications on the characteristic the central subscribed to. Every state
 * change goes through setState, which records the state and reports it to the delegate.
 */
package app.crypto

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.seos.access.internal.util.HexUtils

import java.util.UUID
import java.util.concurrent.Semaphore

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class GattServerSession(executor: TaskExecutor, context: Context, callbacks: SessionCallbacks, settings: ReaderInfo2) : BaseScanner(executor, context, callbacks, settings) {
    internal val log: Logger = LoggerFactory.getLogger(GattServerSession::class.java)!!
    /**
     * The single active connection. It is null while idle, and every device callback compares its
     * address with this one before acting.
     */
    internal var conn: DeviceConnection? = null
    private var gattServerCallback: GattServerCallback? = null
    private var gattServer: BluetoothGattServer? = null
    /**
     * This and charUuid are filled in only by onSubscribe, from the descriptor the central
     * enabled. They stay null until then, and canStop clears them again.
     */
    private var serviceUuid: UUID? = null
    private var charUuid: UUID? = null
    /**
     * The last state passed to setState. onDisconnect reports it before it is replaced by
     * DISCONNECTED.
     */
    private var state: SessionState = SessionState.CLOSED

    /**
     * Returns false only when the manager cannot open a server. Otherwise it returns true once
     * every channel's service has been added and the delegate has been told the session opened.
     */
    override fun canStart(): Boolean {
        // The semaphore starts with zero permits, so each acquire in the loop blocks until the
        // releaser given to the callback releases one.
        val blocker = Semaphore(0)
        val svcRel: ServiceDiscoveryReleaser = ServiceDiscoveryReleaser(blocker)
        val cb = GattServerCallback(scheduler, this, svcRel)
        gattServerCallback = cb
        val server = bluetoothManager.openGattServer(context, cb)
        if (server != null) {
            gattServer = server
            log.debug(StringTable.decodeWithKey("", '3', '\u00f1', '\u0003') + LoggerUtils.formatHashHex(server.hashCode()))
            // Each channel index yields its own service and characteristic UUIDs, so two channels
            // produce two distinct services on the same server.
            settings.getChannels().forEach { channelIndex ->
                val index = channelIndex.toInt()
                val serviceUuid: UUID = AdvertisingUtils.uuidForService(settings.getDeviceAddress(), index)
                val charUuid: UUID = AdvertisingUtils.uuidForDevice(settings.getVendorId(), index)
                // The descriptor UUID comes from the same setting for every channel, and
                // UUID.fromString throws if that text is not in UUID form.
                val descriptorUuid: UUID = UUID.fromString(settings.getModelName())
                log.debug(StringTable.decode("", '\t', '\u0001') + serviceUuid + StringTable.decode("", '\u00ef', '\u0001') + charUuid + StringTable.decodeWithKey("", '\u00af', 'r', '\u0000') + descriptorUuid)
                cb.setGattServer(server)
                // 17 is PERMISSION_READ (1) plus PERMISSION_WRITE (16).
                val descriptor: BluetoothGattDescriptor = BluetoothGattDescriptor(descriptorUuid, 17)
                // The descriptor starts with the enable-notification value.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                val characteristic: BluetoothGattCharacteristic =
                    BluetoothGattCharacteristic(charUuid, 20, 17)
                // 1 is WRITE_TYPE_NO_RESPONSE.
                characteristic.setWriteType(1)
                characteristic.addDescriptor(descriptor)
                val service: BluetoothGattService =
                    BluetoothGattService(serviceUuid, 0)
                service.addCharacteristic(characteristic)
                server.addService(service)
                // wait for the callback to release before adding the next service
                blocker.acquire()
            }
            delegate.onSessionOpened()
            return true
        } else {
            log.error(StringTable.decode("", '-', '\u0001'))
            return false
        }
    }

    /**
     * Disconnects any live connection before closing the server, so the channel is torn down and
     * the delegate hears the final state first. It returns true even when no server was open.
     */
    override fun canStop(): Boolean {
        val server = gattServer
        if (server != null) {
            log.debug(StringTable.decodeWithKey("", 'b', '\u0081', '\u0000') + LoggerUtils.formatHashHex(server.hashCode()))
            conn?.let { onDisconnect(it.device) }
            server.close()
            gattServer = null
            gattServerCallback = null
            serviceUuid = null
            charUuid = null
            delegate.onSessionClosed()
        }
        return true
    }

    /**
     * Accepts a central only when no other is connected and the delegate supplies a channel that
     * matches it. Any other outcome cancels the link through abort.
     */
    fun onConnect(device: BluetoothDevice) {
        val server = gattServer
        if (server == null) {
            log.warn(StringTable.decode("", '\u00cd', '\u0001'))
            return
        }
        // The connect call runs before the checks, so a rejected device is briefly connected and
        // then cancelled.
        server.connect(device, false)
        val abort: (String) -> Unit = { msg: String ->
            log.warn(msg)
            server.cancelConnection(device)
        }
        val currentConn = conn
        if (currentConn != null) {
            abort(
                StringTable.decodeWithKey("", '\u00ef', '\u00f4', '\u0003') + currentConn.device.getAddress()
                        + StringTable.decodeWithKey("", '\u00a8', 'I', '\u0000')
                        + StringTable.decode("", '[', '\u0001')
                        + device.getAddress()
            )
            return
        }
        log.debug(StringTable.decode("", '\u00b2', '\u0004') + device.getAddress())
        val conn: ManagedDevice = ManagedDevice(device.getAddress(), device.getName())
        val channel: BleSessionCallbacks? =
            delegate.createOperation(conn)
        if (channel != null) {
            if (channel.matchesDevice(conn)) {
                // Only here does conn get set. The delegate is told CONNECTED right after.
                this.conn = DeviceConnection(conn, device, channel)
                setState(SessionState.CONNECTED)
                return
            }
        }
        abort(StringTable.decodeWithKey("", '\u0084', '\u00c1', '\u0003') + conn.address())
    }

    /**
     * Drops the current link as a timeout. setState(TIMEOUT) runs before onDisconnect, so
     * onStateChangedFor receives TIMEOUT, and the state then moves to DISCONNECTED.
     */
    override fun setScanning(restart: Boolean) {
        val server = gattServer
        val conn = conn
        if (server != null && conn != null) {
            log.debug(StringTable.decode("", '\u009a', '\u0002') + conn.device.getAddress())
            server.cancelConnection(conn.device)
            setState(SessionState.TIMEOUT)
            onDisconnect(conn.device)
            this.conn = null
        } else {
            log.warn(StringTable.decode("", '\u000b', '\u0003'))
        }
        // The restart runs whether or not a connection was dropped.
        if (restart) {
            log.warn(StringTable.decode("", '\u0093', '\u0001'))
            restartScan()
        }
    }

    /**
     * Because errorHandler returns Nothing, conn is known to be non-null after the first check.
     * The function either returns a connection whose address matches the device or does not return
     * at all.
     */
    private inline fun get(
        prefix: String,
        device: BluetoothDevice,
        errorHandler: () -> Nothing
    ): DeviceConnection {
        val conn = conn
        if (conn == null) {
            log.error("$prefix${StringTable.decode("", ',', '\u0004')}")
            errorHandler()
        }
        if (device.getAddress() == conn.device.getAddress()) {
            return conn
        } else {
            log.error(
                StringTable.decode("", 'a', '\u0002') + device.getAddress() + StringTable.decodeWithKey("", '\u001a', 'n', '\u0003') + StringTable.decode(
                    "", '\u0098', '\u0002'
                ) + conn.device.getAddress()
            )
            errorHandler()
        }
    }

    /**
     * Reports the state held before this call to the delegate for the connection, then disconnects
     * the channel. If the device is not the connected one, it only logs.
     */
    fun onDisconnect(device: BluetoothDevice) {
        val prefix = StringTable.decodeWithKey("", ']', '4', '\u0003')
        val conn = conn
        if (conn == null) {
            log.error(prefix + StringTable.decode("", '\u009c', '\u0001'))
            return
        }
        if (device.getAddress() == conn.device.getAddress()) {
            delegate.onStateChangedFor(conn.event, state)
            conn.channel.disconnect()
            setState(SessionState.DISCONNECTED)
            this.conn = null
        } else {
            log.error(
                StringTable.decode("", '\u00b3', '\u0001') + device.getAddress() + StringTable.decode("", '\u0017', '\u0001') + StringTable.decodeWithKey(
                    "", 'N', '\u0015', '\u0002'
                ) + conn.device.getAddress()
            )
        }
    }

    /**
     * Marks the connection enabled for writes and records the service and characteristic UUIDs
     * that write will use.
     */
    fun onSubscribe(device: BluetoothDevice, descriptor: BluetoothGattDescriptor) {
        val prefix = StringTable.decode("", 'N', '\u0003')
        val conn = conn
        if (conn == null) {
            log.error(prefix + StringTable.decode("", 'Z', '\u0001'))
            return
        }
        if (device.getAddress() == conn.device.getAddress()) {
            conn.event.setEnabled(true)
            // Within this class, enabled becomes true only here, in the same step that sets the
            // UUIDs, so write never looks up a service it has not recorded.
            charUuid = descriptor.getCharacteristic().getUuid()
            serviceUuid = descriptor.getCharacteristic().getService().getUuid()
            setState(SessionState.SUBSCRIBED)
            update(conn, device)
        } else {
            log.error(
                StringTable.decode("", '\u00e9', '\u0005') + device.getAddress() + StringTable.decodeWithKey("", 'A', '\u00bf', '\u0000') + StringTable.decode(
                    "", '\u00bb', '\u0001'
                ) + conn.device.getAddress()
            )
        }
    }

    /**
     * Refreshes the stored device, then either sends any data the channel has ready or waits to
     * receive.
     */
    fun onDeviceReady(device: BluetoothDevice) {
        log.debug(StringTable.decodeWithKey("", 'y', '\u0091', '\u0003'), device.getAddress())
        val prefix = StringTable.decode("", '\n', '\u0002')
        val conn = conn
        if (conn == null) {
            log.error(prefix + StringTable.decodeWithKey("", '\u00ae', '\u0086', '\u0000'))
            return
        }
        if (device.getAddress() == conn.device.getAddress()) {
            update(conn, device)
            transmitOrReceive(conn.channel, device.getAddress())
        } else {
            log.error(
                StringTable.decode("", 'x', '\u0005') + device.getAddress() + StringTable.decodeWithKey("", 'u', '\u00c1', '\u0000') + StringTable.decodeWithKey(
                    "", '\u00de', '\u00f7', '\u0003'
                ) + conn.device.getAddress()
            )
        }
    }

    /**
     * Returns false unless the server is open and the connection matches deviceAddress and is
     * enabled. Otherwise it returns the result of the notification call.
     */
    override fun write(deviceAddress: String, data: ByteArray): Boolean {
        val server = gattServer
        if (server != null) {
            val conn = conn
            if (conn == null || conn.event.address() != deviceAddress || !conn.event.enabled) {
                log.debug(StringTable.decode("", '\u008e', '\u0005'), deviceAddress)
                return false
            }
            val characteristic: BluetoothGattCharacteristic =
                server.getService(this.serviceUuid).getCharacteristic(this.charUuid)
            characteristic.setValue(data)
            // Passing false as confirm sends a notification rather than an indication, so the
            // central sends no acknowledgement.
            val ok: Boolean = server.notifyCharacteristicChanged(conn.device, characteristic, false)
            log.debug(StringTable.decode("", '\u009a', '\u0000'), ok)
            return ok
        } else {
            log.debug(StringTable.decode("", '\u001d', '\u0004'))
            return false
        }
    }

    /**
     * Handles bytes the central wrote: it starts the channel session, passes the bytes to the
     * channel, then lets transmitOrReceive send any reply the channel has ready.
     */
    fun onRead(device: BluetoothDevice, response: ByteArray) {
        val prefix = StringTable.decode("", '\u00f9', '\u0003')
        val conn = conn
        if (conn == null) {
            log.error(prefix + StringTable.decodeWithKey("", ')', 'n', '\u0000'))
            return
        }
        if (device.getAddress() == conn.device.getAddress()) {
            // startSession runs before writeData, so the channel is started before it is given
            // data.
            conn.channel.startSession()
            update(conn, device)
            log.debug(
                StringTable.decode("", '+', '\u0005') + HexUtils.toHex(
                    response
                ) + StringTable.decode("", '+', '\u0003') + device.getAddress()
            )
            conn.channel.writeData(response)

            transmitOrReceive(conn.channel, device.getAddress())
        } else {
            log.error(
                StringTable.decode("", '\u00d3', '\u0005') + device.getAddress() + StringTable.decodeWithKey("", '\u00d5', '\u0084', '\u0002') + StringTable.decodeWithKey(
                    "", '\u00b0', '\u00f1', '\u0000'
                ) + conn.device.getAddress()
            )
        }
    }

    fun onUnsubscribe(device: BluetoothDevice) {
        val prefix = StringTable.decode("", '\u00be', '\u0005')
        val conn = conn
        if (conn == null) {
            log.error(prefix + StringTable.decode("", '\u00d3', '\u0002'))
            return
        }
        if (device.getAddress() == conn.device.getAddress()) {
            conn.event.setEnabled(false)
            update(conn, device)
            setState(SessionState.UNSUBSCRIBED)
        } else {
            log.error(
                StringTable.decodeWithKey("", '\u00d2', '\u0006', '\u0001') + device.getAddress() + StringTable.decode("", '/', '\u0002') + StringTable.decode(
                    "", '\u00e1', '\u0002'
                ) + conn.device.getAddress()
            )
        }
    }

    /**
     * When the channel has data ready, the state becomes TRANSMIT and the data is notified to the
     * central. Otherwise the state becomes RECEIVE and the method waits for the next onRead.
     */
    private fun transmitOrReceive(channel: BleSessionCallbacks, deviceAddress: String) {
        if (channel.isReady()) {
            setState(SessionState.TRANSMIT)
            val data: ByteArray = channel.readData()
            // The Boolean that write returns is not used here.
            write(deviceAddress, data)
        } else {
            setState(SessionState.RECEIVE)
            log.debug(StringTable.decode("", '\u00d2', '\u0002'))
        }
    }

    /**
     * Passes the given value to the channel's requestMtu for the matching device.
     */
    fun onMtuChanged(device: BluetoothDevice, txPhy: Int) {
        val prefix = StringTable.decode("", '\n', '\u0000')
        val conn = conn
        if (conn == null) {
            log.error(prefix + StringTable.decodeWithKey("", '\u00f1', '\u00a6', '\u0000'))
            return
        }
        if (device.getAddress() == conn.device.getAddress()) {
            update(conn, device)
            conn.channel.requestMtu(txPhy)
        } else {
            log.error(
                StringTable.decode("", '\u00a3', '\u0004') + device.getAddress() + StringTable.decode("", '\u00c1', '\u0002') + StringTable.decodeWithKey(
                    "", '\u00c5', '\u00a7', '\u0001'
                ) + conn.device.getAddress()
            )
        }
    }

    /**
     * DeviceConnection is a data class, so copy keeps the same event and channel and swaps in the
     * latest BluetoothDevice object.
     */
    private fun update(conn: DeviceConnection, device: BluetoothDevice) {
        this.conn = conn.copy(device = device)
    }

    private fun setState(state: SessionState) {
        this.state = state
        delegate.onStateChanged(state)
    }

    /**
     * Ties the device record given to the delegate and the platform device used for server calls
     * to the channel that runs the session.
     */
    internal data class DeviceConnection(
        val event: ManagedDevice,
        val device: BluetoothDevice,
        val channel: BleSessionCallbacks
    )
}
