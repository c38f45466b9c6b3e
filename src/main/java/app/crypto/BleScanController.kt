/*
 * Runs BLE reader-opening sessions and routes their callbacks. startScan puts its work on the
 * executor; that work builds the scanner, reader filter, trigger mediator, session reporter and
 * monitor, and stores them in a SessionContext that every later callback reads. A discovered
 * reader goes to the trigger mediator, which selects a network opening, a local opening or a busy
 * report. A local opening takes a lease from the scheduler, creates a transaction and connects.
 * Transfer callbacks feed the current BleSessionReport, and rescheduleScan releases the lease and
 * then restarts the session or finishes a deferred stop.
 */
package app.crypto

import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.SystemClock
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator
import com.assaabloy.mobilekeys.api.network.NetworkReaderController
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * One object serves as scanner, monitor, transfer and reader-connection listener, so all of these
 * callbacks share the fields below. Those fields are plain vars with no locking. startScan,
 * stopScan, restartSession and openNetwork hand their work to the executor with offerTask.
 */
class BleScanController(
    private val executor: LooperThread,
    private val delegate: ScanListener,
    private val connectionFactory: ConnectionFactory,
    private val sessionHelper: ScannerFactory,
    private val reportFactory: TransactionFactory,
    private val timeoutPolicy: ProcessorSource
    ) : ScanEvents, BleScanner, BleSessionListener, TransferCallbacks, ScanListener, ReaderListener, ReaderConnectionListener {

    private val logger: Logger = LoggerFactory.getLogger(BleScanController::class.java)!!
    /**
     * Set to SystemClock.elapsedRealtime() by restartSession and passed to notifySessionEnded. It
     * stays 0 until the first restart.
     */
    private var lastTriggerTime: Long = 0
    /**
     * Assigned only after tryConnect succeeds, and it keeps that value until the next successful
     * connect. Transfer callbacks read the reader, address and opening type from it, so they pass
     * nulls if no connection has been made yet.
     */
    private var currentTrigger: OpeningTriggerAction? = null

    /**
     * Holds the onStopped callbacks of stopScan calls that were deferred while a session held the
     * lease. It is run and cleared when the stop finally completes.
     */
    private var onStoppedCallback: (() -> Unit)? = null
    /**
     * Set when a stop is deferred. rescheduleScan checks it so that it calls stopScan instead of
     * restartSession.
     */
    private var restartPending: Boolean = false

    /**
     * Replaced for each opening in handleOpeningTrigger. A callback such as onRssiReceived that
     * arrives before the first opening throws UninitializedPropertyAccessException.
     */
    private lateinit var sessionReport: BleSessionReport
    /**
     * Assigned only inside the startScan task, after startMonitoring returns. Any method that
     * reads it before that task has run throws.
     */
    lateinit var sessionContext: SessionContext

    /**
     * Looked up from the MobileKeysApi singleton on every access, not cached.
     */
    val mobileKeys: MobileKeys
        get() {
            return MobileKeysApi.getInstance().getMobileKeys()
        }

    /**
     * The lease that allows one opening at a time, used through tryAcquire, isOwnedBy and
     * releaseAfter. The cast fails with ClassCastException if mobileKeys is not a
     * MobileKeysApiHolder.
     */
    private val scheduler: TimedLease
        get() {
            val timer = mobileKeys as MobileKeysApiHolder
            return timer.jobRunner
        }

    /**
     * Requires mobileKeys to be a MobileKeysImpl. startScan hands the result to
     * ReaderSessionReporter.
     */
    val eventBus: ConnectionCallback
        get() {
            val mobileImpl = mobileKeys as MobileKeysImpl
            return mobileImpl.command
        }

    val isSessionRunning: Boolean
        get() = sessionContext.sessionRunner.isScanActive

    /**
     * Returns at the first reader that supports enhanced tap. An empty reader list gives false.
     */
    fun hasEnhancedTapReader(): Boolean {
        for (reader in sessionContext.connectionRunner.readers()) {
            if (reader.isEnhancedTapSupported) {
                return true
            }
        }
        return false
    }

    /**
     * Order inside the task: create the scanner, register this controller with the root trigger,
     * build the reader filter, reporter and monitor, start monitoring, then publish everything as
     * sessionContext.
     */
    fun startScan(parentContext: Context, scanConfiguration: ScanConfiguration) {
        executor.offerTask(object : Runnable {
            override fun run() {
                // A new resolver is made on every start. Its resolved mode configures the scanner,
                // and the resolver itself is kept in the context.
                var sessionParams = BleModeResolver()

                // The scanner returned here becomes SessionContext.connectionManager, the eighth
                // positional argument below.
                val modeSpec = sessionHelper.createScanner(
                    parentContext,
                    executor,
                    scanConfiguration.lockServiceCodeUuids(),
                    this@BleScanController,
                    scanConfiguration.readerConnectionParams as ConnectionPolicy?,
                    sessionParams.resolveMode()
                )

                // The same rootOpeningTrigger is stored below as openingMediator, so the mediator
                // that later decides on discoveries is the one created here with this controller.
                scanConfiguration.rootOpeningTrigger.create(this@BleScanController)
                val signalFilterCreator = scanConfiguration.readerScanningParams.signalFilterCreator
                val connectionRunner = createConnectionRunner(scanConfiguration, executor, signalFilterCreator)
                val openingMediator = scanConfiguration.rootOpeningTrigger
                val readerRegistry = ReaderSessionReporter(eventBus)
                // The configuration must be a BleScanSettings, or this cast throws.
                // createConnectionRunner relies on the same cast.
                val sessionRunner = connectionFactory.createMonitor(
                    parentContext,
                    executor,
                    this@BleScanController,
                    scanConfiguration as BleScanSettings
                )
                sessionRunner.startMonitoring()

                // A new context replaces any earlier one, which also resets autoReconnect to its
                // default of false.
                sessionContext = SessionContext(
                    sessionParams, parentContext, connectionRunner, openingMediator, readerRegistry, scanConfiguration, sessionRunner,
                    modeSpec
                )

                val boot = IntentFilter(StringDecoder.decodeTriple("", '`', '\u00da', '\u0000'))
                boot.addAction(StringDecoder.decodeTriple("", '0', 'T', '\u0001'))

                logger.info(StringDecoder.decodeTriple("", 'z', ',', '\u0003'))
            }
        })
    }

    /**
     * Called after each session ends and when a connection attempt fails. It records the restart
     * time before asking the monitor to schedule its delayed restart.
     */
    fun restartSession() {
        executor.offerTask(object : Runnable {
            override fun run() {
                logger.info(StringDecoder.decodePair("", '\u00b6', '\u0001'))
                lastTriggerTime = SystemClock.elapsedRealtime()
                sessionContext.sessionRunner.scheduleDelayed()
            }
        })
    }

    /**
     * If the lease is still held, the stop is recorded and completed later from rescheduleScan.
     * Otherwise the session is torn down at once.
     */
    fun stopScan(onStopped: (() -> Unit)? = null) {
        executor.offerTask(object : Runnable {
            override fun run() {
                // A session still holds the lease: stop once it has ended
                if (scheduler.isOwnedBy(this@BleScanController)) {
                    logger.debug(StringDecoder.decodeTriple("", 'F', '!', '\u0002'))
                    restartPending = true
                    val stored = onStoppedCallback
                    // Chains callbacks in call order. Two deferred stops with A and then B store {
                    // A(); B() }. When rescheduleScan later calls stopScan(), onStopped is null,
                    // so only the stored chain runs.
                    onStoppedCallback = if (stored == null) onStopped else ({ stored(); onStopped?.invoke() })
                    return
                }
                sessionContext.sessionRunner.stopMonitoring()
                logger.info(StringDecoder.decodePair("", '\u00d3', '\u0003'))
                // While this is true, onReaderDiscovered ignores every discovery. Only a new
                // startScan context sets it back to false.
                sessionContext.autoReconnect = true
                sessionContext.openingMediator.destroy() // Free up all triggers from memory
                sessionContext.sessionRunner.stopScanAndCleanup()
                sessionContext.connectionManager.disconnectAll()
                sessionContext.connectionRunner.clearReaders()
                restartPending = false

                // A callback stored by a deferred stop runs first, then the one passed here.
                onStoppedCallback?.invoke()
                onStopped?.invoke()
                onStoppedCallback = null
            }
        })
    }

    /**
     * A discovery is dropped after a stop, or while a connection is busy. Otherwise the mediator
     * returns an outcome together with the trigger action to apply.
     */
    override fun onReaderDiscovered(reader: Packet) {
        if (sessionContext.autoReconnect) {
            logger.warn(StringDecoder.decodePair("", '@', '\u0004'))
            return
        }

        val connecting = sessionContext.connectionManager.isBusy()
        val newReader = sessionContext.connectionRunner.readerFor(reader)
        if (!connecting) {
            val (scanOutcome, triggerAction) = sessionContext.openingMediator.onScanReceivedInternal(sessionContext.context, newReader)
            // READER passes openLocally = true, so a failed network opening falls back to a local
            // one. NETWORK tries the network only.
            val isNetworkAvailable = scanOutcome.isIn(ScanOutcome.NETWORK, ScanOutcome.READER)
            if (isNetworkAvailable) {
                // NETWORK or READER
                val openingType = triggerAction.openingType()
                openNetwork(newReader, openingType, scanOutcome === ScanOutcome.READER)
            } else if (scanOutcome == ScanOutcome.BUSY) {
                if (!isReaderBusy(newReader)) {
                    handleOpeningTrigger(triggerAction)
                } else {
                    sessionContext.openingMediator.sessionFinished(
                        triggerAction.readerAddress, OpeningStatus.BUSY, triggerAction.openingType()
                    )
                }
            }
        } else {
            logger.warn(StringDecoder.decodePair("", 's', '\u0005'))
        }
    }

    override fun getReaderConnectionListener(): BleScanController {
        return this
    }

    override fun getScanConfiguration(): ScanConfiguration {
        return sessionContext.scanConfiguration
    }

    /**
     * Starts reader tracking and the mediator before posting the scanning-started event, so
     * listeners see readers being tracked.
     */
    override fun onScanStarted() {
        sessionContext.connectionRunner.startReaders()
        sessionContext.openingMediator.start()
        CardState.getInstance(sessionContext.context).post(ScanStateEvent.scanningStarted())
    }

    override fun onScanStopped() {
        sessionContext.connectionRunner.stopReaders()
        sessionContext.openingMediator.stop()
        CardState.getInstance(sessionContext.context).post(ScanStateEvent.scanningStopped())
    }

    override fun listReaders(): List<Reader> {
        return sessionContext.connectionRunner.readers()
    }

    override fun onStart() { }

    /**
     * Records the RSSI as the report's connect signal and always returns true.
     */
    override fun onRssiReceived(device: BleDevice, rssi: Int): Boolean {
        sessionReport.onConnect(rssi)
        return true
    }

    /**
     * CLOSED closes the report. Any other state is logged with a capitalised name: "OPEN" would
     * become "Open" before the replacement is applied.
     */
    override fun onSessionStateChanged(state: SessionState) {
        if (state == SessionState.CLOSED) {
            sessionReport.onClose()
        } else {
            val stateName = state.name
            val logInfo = String.format(StringDecoder.decodePair("", '\u00e7', '\u0005'),
                stateName.substring(0, 1).uppercase() + stateName.lowercase().substring(1).replace(
                    StringDecoder.decodePair("", '\u001e', '\u0005'),
                    StringDecoder.decodeTriple("", '\u0091', '5', '\u0001')))
            sessionReport.logEvent(logInfo)
        }
    }

    /**
     * Failure path for a device: posts a BLUETOOTH_COMMUNICATION_FAILED event, records the
     * disconnect and close, notifies the reporter, and finishes the mediator session keyed by the
     * formatted device code. It then releases the lease through rescheduleScan.
     */
    override fun onDeviceStateChanged(device: BleDevice?, state: SessionState) {
        val deviceCode = DeviceFormatter.format(device as Device?)
        logger.warn(StringDecoder.decodePair("", '\u000b', '\u0000') + deviceCode
                + StringDecoder.decodeTriple("", '\u00b5', '>', '\u0002') + state.name)
        val reader = device as Reader?
        onReaderConnectionFailed(reader, currentTrigger?.openingType(), OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        sessionReport.onDisconnect(state)
        sessionReport.onClose(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        sessionContext.readerRegistry.notifySessionEnded(sessionReport, lastTriggerTime)
        sessionContext.openingMediator.sessionFinished(
            deviceCode, OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED, currentTrigger?.openingType()
        )
        rescheduleScan()
    }

    /**
     * A normal end of session posts no event. It only records the disconnect and releases the
     * lease.
     */
    override fun onDeviceSessionEnded(device: BleDevice?, state: SessionState) {
        val deviceCode = DeviceFormatter.format(device as Device?)
        logger.debug(StringDecoder.decodeTriple("", '\u00d9', 'J', '\u0001') + deviceCode
                + StringDecoder.decodePair("", 'c', '\u0001') + state.name)
        sessionReport.onDisconnect(state)
        rescheduleScan()
    }

    /**
     * Handles the end-of-transfer payload. The report takes the response first, so openingStatus,
     * which is read below, reflects it. This method does not release the lease; only
     * rescheduleScan and handleOpeningTrigger release it.
     */
    override fun onChunk(eotPayload: ByteArray) {
        val result = OpeningResponse(eotPayload)
        sessionReport.onEotReceived(result)
        sessionContext.connectionManager.reset()
        sessionContext.readerRegistry.notifySessionEnded(sessionReport, lastTriggerTime)
        sessionContext.openingMediator.sessionFinished(
            currentTrigger?.readerAddress, sessionReport.openingStatus, currentTrigger?.openingType()
        )
        // Only SUCCESS posts a closed event with the payload. Every other status posts a failed
        // event carrying that status.
        if (result.status === OpeningStatus.SUCCESS) {
            onReaderConnectionClosed(currentTrigger?.reader(), OpeningResult(
                result.status, result.payload, currentTrigger?.openingType()
            ))
        } else {
            onReaderConnectionFailed(currentTrigger?.reader(), currentTrigger?.openingType(), result.status)
        }
    }

    /**
     * Records each response fragment in the current session report.
     */
    override fun onPayload(extendedResponseFragment: ByteArray) {
        sessionReport.fragmentReceived(extendedResponseFragment)
    }

    /**
     * Records each outgoing fragment in the current session report.
     */
    override fun onOutgoing(chunk: ByteArray ) {
        sessionReport.sendingFragment(chunk)
    }

    /**
     * On a timeout the connection is reset and disconnected, and TIMED_OUT is reported for the
     * current trigger. The lease is then released through rescheduleScan.
     */
    override fun onMessage(timeoutEvent: TimeoutReason, messageFrameNumber: Long) {
        sessionReport.onTimeout(timeoutEvent)
        sessionContext.connectionManager.reset()
        sessionContext.connectionManager.disconnectAll()
        onReaderConnectionFailed(currentTrigger?.reader(), currentTrigger?.openingType(), OpeningStatus.TIMED_OUT)
        logger.debug(StringDecoder.decodePair("", '8', '\u0002'))
        rescheduleScan()
    }

    /**
     * The release happens first because stopScan checks isOwnedBy. If the lease were still held,
     * the stop would just be deferred again.
     */
    private fun rescheduleScan() {
        scheduler.releaseAfter(this)
        if (restartPending) {
            stopScan()
        } else {
            restartSession()
        }
    }

    /**
     * Restarts the monitor only when no connection is busy, so an active transfer is not
     * interrupted.
     */
    fun finishSessionIfOpen() {
        if (!sessionContext.connectionManager.isBusy()) {
            sessionContext.sessionRunner.restart()
        }
    }

    /**
     * The network attempt runs on the executor because it is synchronous.
     */
    override fun openNetwork(reader: Reader, openingType: OpeningType, openLocally: Boolean) {
        executor.offerTask(object : Runnable {
            override fun run() {
                if (!tryOpenNetwork(reader)) {
                    if (openLocally) {
                        // Attempt local opening if network trigger failed
                        open(reader, openingType)
                    }
                }
            }
        })
    }

    /**
     * Returns false when the reader lacks network support or no network is available. Otherwise it
     * builds a URI from the networkreaderscheme resource, a separator and the reader's network
     * address, and returns the synchronous result of opening that URI.
     */
    private fun tryOpenNetwork(reader: Reader): Boolean {
        if (reader.isNetworkSupported()) {
            val canUseNetwork = NetworkTriggerHelper.isNetworkAvailable(sessionContext.context)
            if (canUseNetwork) {
                val controller = MobileKeysApi.getInstance().readerConnectionController as ReaderConnectionImpl
                val networkController: NetworkReaderController = controller.getNetworkReaderController()
                val urlPrefix = sessionContext.context.getString(R.string.networkreaderscheme)
                return networkController.openNetworkReaderSynchronous(Uri.parse(urlPrefix
                        + StringDecoder.decodePair("", '\u00c0', '\u0005') + reader.networkAddress()))
            }
        }
        return false
    }

    /**
     * Availability is checked here before posting and again in handleOpeningTrigger, since a
     * connection may start in between.
     */
    override fun open(reader: Reader, openingType: OpeningType) {
        if (isReaderAvailable(reader)) {
            executor.offerTask(object : Runnable {
                override fun run() {
                    val action = OpeningTriggerAction.openReader(reader, openingType)
                    handleOpeningTrigger(action)
                }
            })
        }
    }

    private fun isReaderAvailable(reader: Reader?): Boolean {
        return !isReaderBusy(reader)
    }

    /**
     * Busy means the connected device is a Reader and the manager reports busy. The argument is
     * only logged, so any busy reader blocks every reader.
     */
    private fun isReaderBusy(reader: Reader?): Boolean {
        val device = sessionContext.connectionManager.connectedDevice()
        return if (device is Reader) {
            val isConnected: Boolean = sessionContext.connectionManager.isBusy()
            if (isConnected) {
                logger.warn(StringDecoder.decodePair("", '\u00af', '\u0005'), device, reader)
                return true
            }
            false
        } else {
            false
        }
    }

    /**
     * Without the lease, a BUSY failure is posted. With it, a free reader gets a new report, a
     * transaction and a connection attempt.
     */
    private fun handleOpeningTrigger(action: OpeningTriggerAction) {
        logger.debug(StringDecoder.decodePair("", '=', '\u0005') + action.action()
                + StringDecoder.decodePair("", 'T', '\u0001') + action.openingType())
        if (scheduler.tryAcquire(this)) {
            val reader = action.reader()
            if (isReaderAvailable(action.reader())) {
                sessionContext.sessionRunner.submitTasks()
                sessionReport = BleSessionReport(action)
                val transaction = reportFactory.createTransaction(
                    getScanConfiguration().readerConnectionParams as ConnectionPolicy?,
                    this,
                    executor,
                    timeoutPolicy
                )
                val manager = sessionContext.connectionManager
                // On success the lease stays held until rescheduleScan, and currentTrigger is set
                // before the opened event is posted.
                if (manager.tryConnect(reader as BleDevice, transaction)) {
                    currentTrigger = action
                    sessionContext.readerRegistry.markConnecting()
                    onReaderConnectionOpened(reader, action.openingType())
                    return
                } else {
                    restartSession()
                }
            }
            // Reached when the reader is busy or tryConnect failed, so the lease is never held
            // without a connection.
            scheduler.releaseAfter(this)
            return
        }

        logger.warn(StringDecoder.decodeTriple("", '\u0013', '\u0081', '\u0000'))
        onReaderConnectionFailed(action.reader(), action.openingType(), OpeningStatus.BUSY)
    }

    override fun onFailure() {
        delegate.onFailure()
    }

    override fun onScanTimeout() {
        delegate.onScanTimeout()
    }

    /**
     * The mediator learns that readers are in range before the monitor and the delegate are told.
     */
    override fun onReady() {
        sessionContext.openingMediator.readersInRange()
        sessionContext.sessionRunner.onReady()
        delegate.onReady()
    }

    /**
     * The mediator learns that no readers are in range, then the monitor and the delegate are
     * notified in the same order as in onReady.
     */
    override fun onScanResult2() {
        sessionContext.openingMediator.noReadersInRange()
        sessionContext.sessionRunner.onScanResult2()
        delegate.onScanResult2()
    }

    override fun onError(errorCode: Int) {

    }

    /**
     * Assumes every BLE device reported here is a Reader, or the cast throws.
     */
    override fun onReaderFound(device: BleDevice) {
        post(ReaderVisibilityEvent.readerAppeared(device as Reader))
    }

    override fun onReaderUpdated(device: BleDevice) {
        post(ReaderVisibilityEvent.readerUpdated(device as Reader))
    }

    override fun onReaderLost(device: BleDevice) {
        post(ReaderVisibilityEvent.readerDisappeared(device as Reader))
    }

    override fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType) {
        post(ConnectionEvent.opened(reader, openingType))
    }

    override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult) {
        post(ConnectionEvent.closed(reader, openingResult))
    }

    override fun onReaderConnectionFailed(reader: Reader?, openingType: OpeningType?, openingStatus: OpeningStatus) {
        post(ConnectionEvent.failed(reader, openingType, openingStatus))
    }

    /**
     * Posts to the CardState instance for the current session's context, so it needs
     * sessionContext to be assigned.
     */
    private fun post(ev: Any) {
        CardState.getInstance(sessionContext.context).post(ev)
    }

    fun createConnectionRunner(
        configuration: ScanConfiguration,
        taskExecutor: TaskExecutor,
        signalFilterCreator: SignalFilterCreator):
            FilteredReaderFactory {
        // This controller is passed in two listener roles.
        return FilteredReaderFactory(configuration as BleScanSettings, taskExecutor, this, this, signalFilterCreator)
    }

    /**
     * Holds the objects of one scan session. connectionManager is the scanner built by
     * createScanner, and autoReconnect is the only mutable field.
     */
    data class SessionContext(
        val sessionParams: BleModeResolver,
        val context: Context,
        val connectionRunner: FilteredReaderFactory,
        val openingMediator: OpeningTriggerMediator,
        val readerRegistry: ReaderSessionReporter,
        val scanConfiguration: ScanConfiguration,
        val sessionRunner: BleMonitor,
        val connectionManager: BaseGattCallback,
        var autoReconnect: Boolean = false
    )

    companion object {
        private val decodedBlank = StringDecoder.decodeTriple("", 'G', 'Ô', '\u0002')
    }

}
