/*
 * Builds and drives BLE controllers from the scan configuration's Bluetooth mode: a scanning
 * central controller, a peripheral reader connector, or both in dual mode. Each controller exists
 * only after initializeControllers has run for its side, so activate, restart, stop and the
 * listener callbacks depend on that order. Stopping waits until every stopped side reports
 * completion before handing an optional callback to the executor.
 */
package app.crypto

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import java.util.concurrent.Semaphore

// Coordinates central/peripheral BLE controllers
class BleModeManager(
    private val context: Context,
    private val scanConfiguration: ScanConfiguration,
    private val executor: LooperThread,
    private val mobileKeys: MobileKeys
) : ScanListener, ModeNotifier.Listener {

    /**
     * Set only when a mode with the peripheral flag is initialized; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var peripheralController: ReaderConnector
    private lateinit var centralController: BleScanController

    /**
     * Read from the scan configuration on every access, so each call sees the mode as configured
     * at that moment.
     */
    private val bluetoothMode: BluetoothMode
        get() = scanConfiguration.bluetoothMode()

    internal fun createPeripheralController(
        executor: LooperThread,
        mobileKeys: MobileKeys
    ): ReaderConnector {
        return ReaderConnector(
            executor,
            GattServerFactory(),
            TransactionFactory(false),
            ReaderApduChannel(mobileKeys)
        )
    }

    fun createCentralController(
        executor: LooperThread,
        mobileKeys: MobileKeys
    ): BleScanController {
        return BleScanController(
            executor,
            this,
            ConnectionFactory(),
            ScannerFactory(),
            TransactionFactory(false),
            ReaderApduChannel(mobileKeys)
        )
    }

    fun applyCurrentMode() {
        val mode = bluetoothMode
        initializeControllers(mode)
        activateControllers(bluetoothMode)
    }

    fun initializeControllers(mode: BluetoothMode) {
        if (mode.central)
            centralController = createCentralController(executor, mobileKeys)

        if (mode.peripheral)
            peripheralController = createPeripheralController(executor, mobileKeys)
    }

    fun activateControllers(mode: BluetoothMode) {
        if (mode.central)
            centralController.startScan(context, scanConfiguration)

        // In dual mode the peripheral controller is created but not connected here; only pure
        // peripheral mode connects it.
        if (mode.peripheral && mode == BluetoothMode.PERIPHERAL)
            peripheralController.connect(context)
    }

    fun restartWithCurrentMode() = restartMode(bluetoothMode, true)

    /**
     * Dual mode takes the central branch only, leaving the peripheral controller untouched.
     */
    fun restartMode(mode: BluetoothMode = bluetoothMode, withListener: Boolean = true) {
        if (withListener)
            scanConfiguration.setListener(this)

        if (mode.central)
            centralController.restartSession()
        else
            peripheralController.disconnect()
    }

    fun stopControllers(
        mode: BluetoothMode = bluetoothMode,
        clearListener: Boolean = true,
        callback: (() -> Unit)? = null
    ) {
        if (clearListener)
            scanConfiguration.clearListener()

        // Number of sides to wait for: 2 in dual mode, 1 otherwise.
        val count = listOf(mode.peripheral, mode.central).count { it }
        // Each side takes one permit before stopping and returns it from its completion callback,
        // so acquiring all count permits blocks until every side has finished.
        val sem = Semaphore(count)

        if (mode.peripheral) {
            sem.acquire()
            peripheralController.disconnectThen { sem.release() }
        }
        if (mode.central) {
            sem.acquire()
            centralController.stopScan { sem.release() }
        }
        callback?.let {
            // Waiting happens off the calling thread; the callback then runs on the executor.
            runInBackground  {
                sem.acquire(count)
                executor.offerTask(it)
            }
        }
    }

    fun stopAndRun(callback: () -> Unit) = stopControllers(callback = callback)

    override fun onReady() = Unit
    override fun onScanResult2() = Unit

    override fun onFailure() {
        if (bluetoothMode == BluetoothMode.DUAL) {
            peripheralController.connect(context)
            peripheralController.disconnect()
        }
    }

    override fun onScanTimeout() {
        if (bluetoothMode == BluetoothMode.DUAL)
            peripheralController.disconnectThen()
    }

    override fun onReset() {
        if (bluetoothMode.central)
            centralController.finishSessionIfOpen()
        if (bluetoothMode.peripheral)
            peripheralController.release()
    }
    override fun onModeChanged(mode: BluetoothMode, newMode: BluetoothMode) {
        if (mode == newMode) return
        // Central to dual only adds the peripheral side, and connects it only if the central
        // controller reports an enhanced tap reader.
        if (mode == BluetoothMode.CENTRAL && newMode == BluetoothMode.DUAL) {
            initializeControllers(BluetoothMode.PERIPHERAL)
            executor.offerTask {
                if (centralController.hasEnhancedTapReader())
                {
                    activateControllers(BluetoothMode.PERIPHERAL)
                    restartMode(BluetoothMode.PERIPHERAL, false)
                }
            }
        } else if (mode == BluetoothMode.DUAL && newMode == BluetoothMode.CENTRAL) {
            // Back to central stops just the peripheral side and keeps the listener registered.
            stopControllers(BluetoothMode.PERIPHERAL, clearListener = false)
        } else {
            // Any other change stops the old mode, clearing the listener, then rebuilds, starts
            // and restarts from the current configuration, re-registering this listener.
            stopControllers(mode)
            applyCurrentMode()
            restartWithCurrentMode()
        }
    }
}
