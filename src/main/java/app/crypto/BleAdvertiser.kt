/*
 * Runs Bluetooth LE advertising on Lollipop and later in place of the base scanner's scanning: the
 * scan start and stop hooks start or stop advertisements instead. Starting schedules a ten-minute
 * DelayedCallback and advertises one connectable set per configured channel. When the settings are
 * locked, it also advertises one non-connectable beacon set per channel, each with a 60-second
 * timeout. Each set's AdvertiseCallback is kept in a list so that the matching stop can pass the
 * same object back to the advertiser. Start results arrive on the inner callbacks, which forward
 * to the base class's notify methods, and deliver restarts through start() while scanning is still
 * active.
 */
package app.crypto

import android.annotation.TargetApi
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.os.Build
import android.os.ParcelUuid
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.util.AdvertisementErrorCodeUtils
import com.assaabloy.seos.access.internal.util.HexUtils
import com.assaabloy.mobilekeys.common.tools.StringUtils
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BleAdvertiser(
    context: Context,
    readerSettings: TaskExecutor,
    parameters: ReaderInfo2,
    listener: BleConnectionListener
) : BleScanner4(readerSettings, context, parameters, listener), AdvertiserCallback<Any> {

    companion object {
        private val log = LoggerFactory.getLogger(BleAdvertiser::class.java)
        /**
         * Ten minutes, or 600000 ms, is the delay given to periodicTask.
         */
        private val advertiseTimeoutMillis = TimeUnit.MINUTES.toMillis(10)
    }

    /**
     * Both lateinit fields are assigned only in init's SDK 21 branch, and the other branch throws,
     * so any constructed instance has them set.
     */
    private lateinit var periodicTask: DelayedCallback<Any>

    private lateinit var advertiser: BluetoothLeAdvertiser

    /**
     * Each list is replaced as a whole on every start, and the stop methods iterate whatever list
     * is current, so starting twice without stopping leaves the earlier sets untracked.
     */
    private var timedCallbacks: List<AdvertiseCallback> = listOf()

    private var connectableCallbacks: List<AdvertiseCallback> = listOf()

    init {
        if (Build.VERSION.SDK_INT >= 21) {
            periodicTask = DelayedCallback(readerSettings, this, advertiseTimeoutMillis)
            advertiser = getBluetoothManager().adapter.bluetoothLeAdvertiser
        } else {
            throw RuntimeException(StringDecoder.decode("", 'd', '\u0001'))
        }
    }

    /**
     * Stops everything: it cancels the pending timer, then stops the connectable and the
     * non-connectable sets, each of which also notifies the base class. Always returns true.
     */
    override fun doScan(): Boolean {
        periodicTask.cancel()
        stopConnectableAdvertising()
        stopNonConnectableAdvertising()
        return true
    }

    /**
     * Starts advertising rather than reading a flag: it schedules the timer, starts the
     * connectable sets, and adds the beacon sets only when settings.isLocked is true. Always
     * returns true.
     */
    override fun isScanEnabled(): Boolean {
        periodicTask.scheduleDefault()
        startConnectableAdvertising()
        if (settings.isLocked) {
            startNonConnectableAdvertising()
        }
        return true
    }

    override fun isBluetoothReady(): Boolean = BleSupportHelper.isBleEnabled(context)

    private fun startConnectableAdvertising() {
        val parameters = settings
        if (!parameters.deviceName.isNullOrEmpty()) {
            getBluetoothManager().adapter.name = parameters.deviceName
        }
        val callbacks = mutableListOf<AdvertiseCallback>()
        // One advertisement per channel, each carrying a service UUID derived from deviceAddress
        // and the channel, so the channels differ by UUID.
        for (channel in parameters.channels) {
            val advSettings = AdvertiseSettings.Builder()
                .setAdvertiseMode(parameters.flags)
                .setConnectable(true)
                .setTxPowerLevel(parameters.protocolVersion)
                .build()
            val serviceUuid: UUID = AdvertisingUtils.uuidForService(parameters.deviceAddress, channel.toInt())
            val dataBuilder = AdvertiseData.Builder()
                .setIncludeDeviceName(!StringUtils.isEmpty(parameters.deviceName))
                .setIncludeTxPowerLevel(true)
                .addServiceUuid(ParcelUuid(serviceUuid))
            // A fresh callback per set, because stopAdvertising identifies a set by its callback
            // object.
            val callback = AdvertiseStartCallback()
            // With auto-connect, the manufacturer payload goes in the main advertisement.
            // Otherwise a longer payload built from many settings goes into a separate scan
            // response, which is returned only to scanners that request it.
            if (parameters.isAutoConnect) {
                val payload = AdvertisingUtils.encodeOpeningTypes(parameters.openingTypes, parameters.scanWindow)
                dataBuilder.addManufacturerData(parameters.maxRetries, payload)
                val advData = dataBuilder.build()
                log.debug(StringDecoder.decode("", '\u00a4', '\u0001'), serviceUuid.toString(), HexUtils.toHex(payload))
                advertiser.startAdvertising(advSettings, advData, callback)
            } else {
                val advData = dataBuilder.build()
                val payload = AdvertisingUtils.encodeAdvertisement(
                    parameters.openingTypes, parameters.scanWindow, parameters.transmitPower, parameters.port, parameters.retryDelay,
                    parameters.isReadOnly, parameters.isSecureMode, parameters.isAutoConnect, parameters.isPairingRequired,
                    parameters.scanInterval, parameters.connectionTimeout2
                )
                log.debug(StringDecoder.decodeKeyed("", 'e', '0', '\u0000'), serviceUuid.toString(), HexUtils.toHex(payload))
                val scanResponseData = AdvertiseData.Builder()
                    .addManufacturerData(settings.maxRetries,payload)
                    .build()
                advertiser.startAdvertising(advSettings, advData, scanResponseData, callback)
            }
            callbacks.add(callback)
        }
        connectableCallbacks = callbacks
    }

    /**
     * AdvertiserCallback entry point. It restarts advertising through the base start() only while
     * isScanning is true; otherwise it only logs.
     */
    override fun deliver(value: Any?) {
        log.debug(StringDecoder.decodeKeyed("", '\u00e4', ')', '\u0003'))
        if (isScanning) {
            log.debug(StringDecoder.decode("", '/', '\u0004'))
            start()
        }
    }

    /**
     * Stops every tracked set, including any whose start failed, then notifies the base class via
     * notifyConnecting.
     */
    private fun stopConnectableAdvertising() {
        log.debug(StringDecoder.decodeKeyed("", '\u00c8', '\u00b5', '\u0002'))
        for (callback in connectableCallbacks) {
            advertiser.stopAdvertising(callback)
        }
        notifyConnecting()
    }

    private fun startNonConnectableAdvertising() {
        val parameters = settings
        // Unlike the connectable path, this assigns the adapter name without checking for null or
        // empty.
        getBluetoothManager().adapter.name = parameters.deviceName
        val callbacks = mutableListOf<AdvertiseCallback>()
        for (channel in parameters.channels) {
            // This local settings shadows the inherited settings property inside the loop; the
            // captured parameters value is used instead.
            val settings = AdvertiseSettings.Builder()
                .setAdvertiseMode(parameters.flags)
                .setConnectable(false)
                .setTimeout(60000)
                .setTxPowerLevel(parameters.protocolVersion)
                .build()
            val data = buildBeaconData(parameters, channel.toInt())
            val callback = TimedAdvertiseCallback()
            advertiser.startAdvertising(settings, data, callback)
            callbacks.add(callback)
        }
        timedCallbacks = callbacks
    }

    inner class AdvertiseStartCallback : AdvertiseCallback() {

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            markConnectableStarted()
            log.debug(StringDecoder.decode("", '\u00e1', '\u0001'))
        }

        override fun onStartFailure(errorCode: Int) {
            log.error(StringDecoder.decode("", '\u008b', '\u0000'), AdvertisementErrorCodeUtils.asString(errorCode))
            markConnectableFailed()
        }

    }

    inner class TimedAdvertiseCallback : AdvertiseCallback() {

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            markNonConnectableStarted()
            log.debug(StringDecoder.decodeKeyed("", '7', '\u0080', '\u0000'))
        }

        override fun onStartFailure(errorCode: Int) {
            log.error(StringDecoder.decodeKeyed("", '\u00f7', '\u009b', '\u0002'), AdvertisementErrorCodeUtils.asString(errorCode))
            markNonConnectableFailed()
        }

    }

    private fun stopNonConnectableAdvertising() {
        log.debug(StringDecoder.decodeKeyed("", '\u001b', '\u0087', '\u0001'))
        for (callback in timedCallbacks) {
            advertiser.stopAdvertising(callback)
        }
        notifyDisconnecting()
    }

    /**
     * Builds a manufacturer-specific payload: two header bytes, the bytes of a UUID derived from
     * firmwareVersion and the channel, up to the first four bytes decoded from the hex
     * serialNumber, and a fixed TX power byte.
     */
    private fun buildBeaconData(parameters: ReaderInfo2, channel: Int): AdvertiseData {
        val buffer = ByteBuffer.allocate(24).apply {
            put(0x02.toByte())              // type
            put(0x15.toByte())              // remaining length (21 bytes)
            val uuid = AdvertisingUtils.uuidForCompany(parameters.firmwareVersion, channel)
            val uuidBytes = ByteConversions.uuidToBytes(uuid)
            for (byte in uuidBytes) {
                put(byte)
            }
            // take(4) truncates a longer serial, and a shorter one writes fewer bytes.
            for (byte in HexUtils.toBytes(parameters.serialNumber).take(4)) {
                put(byte)
            }
            put(0xB5.toByte())              // TX_POWER: -75 dbm
        }
        val dataBuilder = AdvertiseData.Builder()
        // array() returns all 24 backing bytes, including positions never written, which stay
        // zero. 0x4C is passed as the manufacturer identifier.
        dataBuilder.addManufacturerData(0x4C, buffer.array())
        return dataBuilder.build()
    }

    /**
     * These four helpers map each start result to one base-class notify method and are called from
     * the inner callbacks on success or failure.
     */
    private fun markConnectableStarted() {
        notifyConnected()
    }

    private fun markConnectableFailed() {
        notifyAuthenticated()
    }

    private fun markNonConnectableStarted() {
        notifyReady()
    }

    private fun markNonConnectableFailed() {
        notifyDisconnected()
    }

}
