package com.assaabloy.mobilekeys.api.ble;

import android.os.SystemClock;

import app.crypto.OpeningResponse;
import app.crypto.TimeoutReason;

import com.assaabloy.seos.access.internal.util.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the progress of a connection to a reader/lock.
 */
public class BleSessionReport {

    private static final Logger LOGGER = LoggerFactory.getLogger(BleSessionReport.class);

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String MESSAGE_INLINE_SEPARATOR = " # ";

    private final OpeningTriggerAction openingRequest;

    private long startTime = 0;
    private long lastEventTime = 0;

    private SessionState disconnectState;
    private OpeningStatus openingStatus = OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED;
    private int connectionAttempts;
    private OpeningResponse readerDisconnectCode;
    private TIMEOUT_TYPE readerTimeoutType = TIMEOUT_TYPE.NONE;

    public enum TIMEOUT_TYPE {
        NONE,
        READER_APDU,
        READER_FRAGMENT,
        READER_BLE;
    }

    private static final String SENT_PREFIX = "phone -> reader",
        RECEIVED_PREFIX = "phone <- reader";

    public BleSessionReport(final OpeningTriggerAction openingRequest) {
        this.openingRequest = openingRequest;
        String deviceAddress = openingRequest.getReaderAddress();

        LOGGER.info("BLE Session: " + MESSAGE_INLINE_SEPARATOR + "======== Start BLe session with "
            + "device "
            + deviceAddress + " ========");
    }

    /**
     * Add additional information about a 'phase'
     *
     * @param event   Name of the 'phase'
     */
    public void logEvent(String event) {
        long currentTime = SystemClock.elapsedRealtime();
        if (startTime == 0) {
            startTime = currentTime;
            lastEventTime = currentTime;
        }

        long durationSinceStart = currentTime - startTime;
        long durationSinceLastEvent = currentTime - lastEventTime;

        String duration = "Event: " + event
            + ", duration: " + durationSinceStart + "ms, delta: " + durationSinceLastEvent + "ms";
        logMessage(duration);

        lastEventTime = currentTime;
    }

    /**
     * Called when a new connection to the reader is being made
     *
     * @param count Number of connection retries
     */
    public void onConnect(int count) {
        this.connectionAttempts = count;
        logEvent("Connect to device: " + openingRequest.getReaderAddress() + ", attempt: "
            + count);
    }

    /**
     * Called when a connection to the reader is lost
     *
     * @param disconnectState Reason for why it was disconnected.
     */
    public void onDisconnect(SessionState disconnectState) {
        this.disconnectState = disconnectState;
        logEvent("Disconnecting from device, with " + connectionAttempts
                + " connections attempts remaining, reader close code: "
                + readerDisconnectCode);
    }

    /**
     * Received fragment from the reader/lock. We want to keep track of how many fragments we
     * receives, therefor we
     * keep track of when we receive them.
     *
     * @param fragment Fragment received from the reader/lock.
     */
    public void fragmentReceived(byte[] fragment) {
        String fragmentAsString = HexUtils.toHex(fragment);
        logEvent(String.format("%s [%d] %s", RECEIVED_PREFIX, fragment.length, fragmentAsString));
    }

    /**
     * We let the reporter track the fragments we send to the reader/lock, this to log the size of
     * fragments
     * and which order they where sent to the reader/lock.
     *
     * @param fragment Fragment we send to the reader/lock.
     */
    public void sendingFragment(byte[] fragment) {
        String fragmentAsString = HexUtils.toHex(fragment);
        int length = fragment != null ? fragment.length : 0;
        logEvent(String.format("%s [%d] %s", SENT_PREFIX, length, fragmentAsString));
    }

    /**
     * If we receive information about how the connection to the reader/lock has been closed we
     * can log it as an event. For example an opening may be successfully interrupted of the reader
     * send the opening information.
     *
     * @param readerDisconnectCode Contains information about the result of the opening, if were, were
     *                             interrupted/successful etc.
     */
    public void onEotReceived(OpeningResponse readerDisconnectCode) {
        this.openingStatus = readerDisconnectCode.getStatus();
        this.readerDisconnectCode = readerDisconnectCode;
    }

    /**
     * Called when the current session ends.
     */
    public void onClose() {
        String deviceInfo = this.openingRequest != null
            ? this.openingRequest.getReaderAddress()
            : "N/A";
        logMessage("======== End BLe session with device " + deviceInfo + " ========");
    }

    public TIMEOUT_TYPE getReaderTimeoutType() {
        return readerTimeoutType;
    }

    public void onTimeout(TimeoutReason event) {
        switch (event) {
            case APDU_TIMEOUT:
                readerTimeoutType = TIMEOUT_TYPE.READER_APDU;
                break;
            case APDU_FRAGMENT_TIMEOUT:
                readerTimeoutType = TIMEOUT_TYPE.READER_FRAGMENT;
                break;
            case DISCONNECTION_TIMEOUT:
                // NOTE: intentional fall-through
            case CONNECTION_TIMEOUT:
                readerTimeoutType = TIMEOUT_TYPE.READER_BLE;
                break;
        }
        openingStatus = OpeningStatus.TIMED_OUT;

        logEvent("Timeout: " + event.name());
    }

    public void onClose(OpeningStatus status) {
        this.openingStatus = status;
        logEvent("Closing with opening status: " + status);
    }

    private void logMessage(String message) {
        LOGGER.info("BLE Session: " + MESSAGE_INLINE_SEPARATOR + message);
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public SessionState getDisconnectState() {
        return disconnectState;
    }

    public OpeningTriggerAction getOpeningRequest() {
        return openingRequest;
    }

    public OpeningResponse getReaderDisconnectCode() {
        return readerDisconnectCode;
    }

    @Override
    public String toString() {
        return "Session # " + this.openingRequest;
    }

    public String getReport() {
        StringBuilder sb = new StringBuilder(toString());
        sb.append(LINE_SEPARATOR).append("Connection attempts remaining: ")
          .append(connectionAttempts);
        if (this.openingStatus != null) {
            sb.append(LINE_SEPARATOR).append("Opening status: ").append(this.openingStatus);
        }
        if (this.disconnectState != null) {
            sb.append(LINE_SEPARATOR).append("Disconnect state: ").append(this.disconnectState);
        }
        if (this.readerDisconnectCode != null) {
            sb.append(LINE_SEPARATOR).append("PeripheralDevice code: ").append(this.readerDisconnectCode);
        }

        sb.append(LINE_SEPARATOR).append("PeripheralDevice Timeout type: ").append(readerTimeoutType);
        return sb.toString();
    }
}
