package app.crypto

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import android.os.Build.VERSION_CODES
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@TargetApi(VERSION_CODES.KITKAT)
open class LegacyScanner(
    context: Context,
    taskExecutor: TaskExecutor,
    uuidMap: Map<Int, UuidPair>,
    bleSessionListener: BleSessionListener,
    settings: ConnectionPolicy,
    openingResult: OpeningListener.Result,
) : BaseGattCallback(context, taskExecutor, uuidMap, bleSessionListener, settings, openingResult) {

    private val logger: Logger = LoggerFactory.getLogger(LegacyScanner::class.java)

    override fun shouldRefreshGatt(gatt: BluetoothGatt): Boolean {
        return false
    }

    override fun connectGatt(device: BluetoothDevice, callback: GattCallbackBase): BluetoothGatt? {
        val gatt = device.connectGatt(context, settings.autoConnect(), callback as BluetoothGattCallback)
        refreshGattCache(gatt)
        return gatt
    }

    override fun onConnectionState(newState: Int) {
        logger.warn(StringDecoder.decodeTriple("", 47.toChar(), 124.toChar(), 1.toChar()) + newState + ')')
    }

    private fun refreshGattCache(gatt: BluetoothGatt) {
        try {
            val refreshMethod = gatt.javaClass.getMethod(StringDecoder.decodeTriple("", 177.toChar(), 121.toChar(), 3.toChar()))
            refreshMethod.invoke(gatt)
        } catch (e: Exception) {
            logger.warn(StringDecoder.decodeSimple("", 187.toChar(), 2.toChar()))
        }

    }

    override fun onGattStatus(gatt: BluetoothGatt, status: Int) {
        if (status != -1) {
            logger.warn(StringDecoder.decodeSimple("", 114.toChar(), 1.toChar()))
        }
    }
}
