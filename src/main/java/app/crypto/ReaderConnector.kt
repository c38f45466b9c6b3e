/*
 * Runs BLE door-opening sessions with lock readers through the Mobile Keys SDK, doing its setup
 * and teardown as tasks posted to readerRegistry. connect builds the scan filter, timer, session
 * reporter and scanner. createOperation opens a session once a lease on the device is taken and
 * returns the transaction that feeds the transfer callbacks. Those callbacks log into the session
 * report and post opened, closed or failed events to CardState. disconnectThen tears everything
 * down, or, while the session's device still owns the lease, defers the teardown until
 * onStateChangedFor sees that device change state.
 */
package app.crypto

import android.content.Context
import android.os.SystemClock
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.SessionState
import org.slf4j.LoggerFactory
import java.util.Locale

/**
 * Handles connection and communication with lock readers
 */
internal class ReaderConnector(
    private val readerRegistry: LooperThread,
    private val factory: AdvertisingCallbacks,
    private val openingFactory: TransactionFactory,
    private val serviceProvider: ProcessorSource
) : TransferCallbacks, ReaderConnectionListener, BleConnectionListener, SessionCallbacks {

    private val log = LoggerFactory.getLogger(ReaderConnector::class.java)

    // Session management
    private var session: OpeningSession? = null
    /**
     * Set by connect's task and cleared by disconnectThen's teardown; the three event-posting
     * methods read whatever value it holds at that moment.
     */
    private var context: Context? = null
    /**
     * Elapsed-realtime stamp written only by disconnect; it stays 0 until then and is handed to
     * handleReport after each received chunk.
     */
    private var lastActivityTime: Long = 0

    /**
     * Re-reads the SDK singleton on every access instead of caching it.
     */
    private val mobileKeys: MobileKeys get() = MobileKeysApi.getInstance().mobileKeys

    // BLE components
    private var connectionController: BaseScanner? = null
    /**
     * Assigned only inside connect's task; disconnect reads it unchecked, so disconnect must run
     * after connect's task has completed.
     */
    private lateinit var timer: BleScanner4

    /**
     * Like scanFilter below, assigned in connect; createOperation and onChunk need both set first.
     */
    private lateinit var eventHandler: ReaderSessionReporter
    private lateinit var scanFilter: ReaderConfig


    // State flags
    private var reconnecting = false
    /**
     * Holds the onDone of a deferred disconnectThen until the teardown finally runs, which invokes
     * it and then clears it.
     */
    private var onClosedCallback: (() -> Unit)? = null

    /**
     * Connects to lock readers
     */
    fun connect(context: Context) {
        // Setup runs on the registry's thread, the same one as the other posted tasks that read
        // and write these fields.
        readerRegistry.offerTask(object : Runnable {
            override fun run() {
                log.info(StringDecoder.decodeTriple("", '´', '$', '\u0002'));
                this@ReaderConnector.context = context
                // A fresh connect starts with no teardown pending.
                reconnecting = false

                // Set up scan filter to only look for our readers
                val readerConnectionController = MobileKeysApi.getInstance().readerConnectionController
                // Only the map's keys, the service code UUIDs, go into the filter, in the map's
                // iteration order.
                val serviceCodeUuids = readerConnectionController.scanConfiguration.lockServiceCodeUuids().keys.toList()
                scanFilter = ReaderConfig(serviceCodeUuids)

                // Create timer for scan management
                timer = GattServerFactory.createTimer(
                    context,
                    readerRegistry,
                    scanFilter,
                    this@ReaderConnector
                )

                // Register callback
                val connectionCallback = getReaderManager()!!.getCommand()
                // The !! throws if the SDK instance is not a MobileKeysImpl.
                eventHandler = ReaderSessionReporter(connectionCallback)

                // Create and start connection controller
                val scanner = factory.createScanner(
                    readerRegistry,
                    context,
                    this@ReaderConnector,
                    scanFilter
                )
                scanner.startScan()
                connectionController = scanner
            }
        })
    }

    /**
     * Drops the current session and starts the timer's scanning
     */
    fun disconnect() {
        readerRegistry.offerTask(object : Runnable {
            override fun run() {
                log.info(StringDecoder.decodeSimple("", '\u0006', '\u0001'));
                // Drops the session, stamps the time, then has the timer resume scanning.
                val currentTimer = timer
                session = null
                lastActivityTime = SystemClock.elapsedRealtime()

                currentTimer.startScanning()
            }
        })
    }

    /**
     * Disconnects and then executes a callback when complete
     */
    fun disconnectThen(onDone: (() -> Unit)? = null) {
        readerRegistry.offerTask(object : Runnable {
            override fun run() {
                // Tears down when there is no session or the lease is not held by the session's
                // device; if the session's device does own it, teardown waits.
                if (session == null || !getSettings().isOwnedBy(session!!.device)) {
                    // The timer is unset when connect never ran, so it is prepared only if
                    // present.
                    if (::timer.isInitialized) {
                        timer.prepare()
                    }
                    log.info(StringDecoder.decodeSimple("", '9', '\u0002'));

                    // The scanner is stopped and nulled, so a later release or timeout finds
                    // nothing to pause.
                    connectionController?.apply {
                        stopScan()
                        connectionController = null
                    }

                    context = null
                    reconnecting = false
                    // Any callback deferred by an earlier call runs before this call's onDone.
                    onClosedCallback?.invoke()
                    onClosedCallback = null
                    onDone?.invoke()
                } else if (reconnecting) {
                    log.debug(StringDecoder.decodeTriple("", '<', '9', '\u0003'));
                } else {
                    log.debug(StringDecoder.decodeTriple("", '×', '\u0010', '\u0002'));
                    // Marks the teardown as pending; onStateChangedFor calls disconnectThen again
                    // when the session's device reports a state change.
                    reconnecting = true
                    onClosedCallback = onDone
                }
            }
        })
    }

    /**
     * Pauses the connection controller and starts the timer, if present
     */
    fun release() {
        // Unlike the other entry points, this runs directly on the caller's thread rather than as
        // a posted task.
        connectionController?.pauseScan()
        if (::timer.isInitialized) {
            timer.start()
        }
    }

    override fun onSessionOpened() {
        log.debug(StringDecoder.decodeSimple("", '¾', '\u0000'));
    }

    override fun onSessionClosed() {
        log.debug(StringDecoder.decodeSimple("", '©', '\u0001'));
    }

    override fun createOperation(managedDevice: ManagedDevice): BleSessionCallbacks? {

        // With no lease on the device, no session is created and null is returned.
        if (!getSettings().tryAcquire(managedDevice)) {
            return null
        }

        // The reader is identified by the device's address and name plus the scan filter's device
        // value.
        val openingTriggerAction = OpeningTriggerAction.openReader(
            ReaderImpl(
            managedDevice.address(),
                managedDevice.name,
                scanFilter.device,
        ), OpeningType.PROXIMITY_ENHANCED)


        // Replaces any earlier session; its report is no longer reachable from here.
        session = OpeningSession(managedDevice, openingTriggerAction, BleSessionReport(openingTriggerAction))

        eventHandler.onOperationStarted()
        log.debug(StringDecoder.decodeTriple("", '!', 'õ', '\u0003'), managedDevice.address())

        // The opened event is posted before the transaction is built and returned.
        this.onReaderConnectionOpened(openingTriggerAction.reader(), openingTriggerAction.openingType())

        return openingFactory.createTransaction(
            scanFilter,
            this,
            readerRegistry,
            serviceProvider
        )
    }

    override fun onStateChanged(state: SessionState) {
        if (session != null) {
            if (true) {
                // CLOSED closes the report; every other state is logged as a readable name.
                if (state == SessionState.CLOSED) {
                    session!!.report.onClose()
                } else {
                    // A name such as DATA_EXCHANGE becomes "Data exchange": first letter kept
                    // upper case, the rest lower-cased with underscores turned to spaces.
                    val s = state.name
                    val firstChar = s[0]

                    val toUpperCase = firstChar.uppercaseChar()

                    val remainingChars = s.drop(1)

                    val remLower = remainingChars.lowercase(Locale.getDefault())
                    val withSpaces = remLower.replace('_', ' ')

                    val stateName = toUpperCase.toString() + withSpaces
                    // The readable name is appended to a fixed label before it is logged to the
                    // report.
                    val info = StringDecoder.decodeTriple("", '/', '<', '\u0002') + stateName
                    session!!.report.logEvent(info);
                }
            } else {
                log.error(StringDecoder.decodeTriple("", '¤', 'õ', '\u0002'));
            }
        } else {
            log.error(StringDecoder.decodeTriple("", '¤', 'õ', '\u0002'));
        }
    }

    override fun onStateChangedFor(device: ManagedDevice?, state: SessionState) {
        // The cast requires the ManagedDevice to be a Device, or null.
        log.debug(StringDecoder.decodeTriple("", '\u001a', '9', '\u0002'), DeviceFormatter.format(device as Device?));

        if (session != null) {
            if (true) {
                // The disconnect is recorded for any device while a session exists, not just the
                // session's own.
                session!!.report.onDisconnect(state);

                // Reference identity: only the exact object the session was created with matches.
                if (device === session!!.device) {
                    // Starts the lease timeout for the session's device.
                    getSettings().startTimeout(device)

                    // Re-runs a deferred teardown; if the lease check still fails, reconnecting
                    // stays set and it keeps waiting.
                    if (reconnecting) {
                        disconnectThen()
                    }
                }
            }
        }
    }

    override fun onChunk(receivedBytes: ByteArray) {
        if (session != null) {
            if (true) {
                // Parses the received bytes into a status and payload.
                val response = OpeningResponse(receivedBytes)

                session!!.report.onEotReceived(response)

                // SUCCESS posts a closed event carrying the payload; any other status posts a
                // failed event with that status.
                if (response.status == OpeningStatus.SUCCESS) {
                    this.onReaderConnectionClosed(
                        session!!.action.reader(),
                        OpeningResult(response.status, response.payload, session!!.action.openingType())
                    )
                } else {
                    this.onReaderConnectionFailed(
                        session!!.action.reader(),
                        session!!.action.openingType(),
                        response.status
                    )
                }

                // The report goes out together with the last disconnect time, which is 0 if
                // disconnect never ran.
                eventHandler.handleReport(session!!.report, lastActivityTime);
            } else {
                log.error(StringDecoder.decodeTriple("", 'Ã', 'd', '\u0000'));
            }
        } else {
            log.error(StringDecoder.decodeTriple("", 'Ã', 'd', '\u0000'));
        }
    }

    override fun onPayload(payload: ByteArray) {
        // Fragments that arrive with no session are dropped.
        session?.report?.fragmentReceived(payload)
    }

    override fun onOutgoing(payload: ByteArray) {
        // Outgoing fragments are logged only while a session exists.
        session?.report?.sendingFragment(payload)
    }

    override fun onMessage(event: TimeoutReason, status: Long) {
        // Stops scanning, then records the timeout in the session report.
        connectionController?.setScanning(false)
        session?.report?.onTimeout(event)

        // Posted even with no session, in which case reader and type are null.
        this.onReaderConnectionFailed(
            session?.action?.reader(),
            session?.action?.openingType(),
            OpeningStatus.TIMED_OUT
        )
    }

    /**
     * Nothing to do on start.
     */
    override fun onStart() {}

    /**
     * Error codes are ignored.
     */
    override fun onError(error: Int) {}

    // Connection status callbacks
    override fun onConnecting() {
        log.debug(StringDecoder.decodeSimple("", '.', '\u0000'));
    }

    override fun onConnected() {
        log.debug(StringDecoder.decodeSimple("", '\u008f', '\u0005'));
    }

    override fun onAuthenticated() {
        log.debug(StringDecoder.decodeTriple("", 'J', '\u0098', '\u0003'));
    }

    override fun onReady() {
        log.debug(StringDecoder.decodeSimple("", 'ú', '\u0004'));
    }

    override fun onDisconnecting() {
        log.debug(StringDecoder.decodeTriple("", '\u0018', '\u000b', '\u0000'));
    }

    override fun onDisconnected() {
        log.debug(StringDecoder.decodeTriple("", '\u001b', '\u0011', '\u0000'));
    }

    // Connection event handlers
    override fun onReaderConnectionOpened(reader: Reader, type: OpeningType) {
        // Uses the current context field, which is null before connect and after teardown.
        CardState.getInstance(context).post(ConnectionEvent.opened(reader, type))
    }

    override fun onReaderConnectionClosed(reader: Reader?, result: OpeningResult) {
        CardState.getInstance(context).post(ConnectionEvent.closed(reader, result))
    }

    override fun onReaderConnectionFailed(reader: Reader?, type: OpeningType?, status: OpeningStatus) {
        CardState.getInstance(context).post(ConnectionEvent.failed(reader, type, status))
    }

    // Helper methods
    private fun getReaderManager(): MobileKeysImpl? {
        // The safe cast gives null for any other MobileKeys implementation.
        return mobileKeys as? MobileKeysImpl
    }

    private fun getSettings(): TimedLease {
        // This cast throws ClassCastException if the SDK instance is not a MobileKeysApiHolder.
        return (mobileKeys as MobileKeysApiHolder).jobRunner
    }

    /**
     * Groups the leased device, the opening action built for it and the report that gathers the
     * session's events.
     */
    private data class OpeningSession(
        val device: Device,
        val action: OpeningTriggerAction,
        val report: BleSessionReport
    )
}
