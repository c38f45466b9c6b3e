package com.assaabloy.mobilekeys.api.ble;

import android.os.SystemClock;

import app.crypto.BleDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RangeBasedOpeningTrigger extends OpeningTrigger {

    private static final Logger LOGGER = LoggerFactory.getLogger(RangeBasedOpeningTrigger.class);

    private final long gracePeriod;
    private final boolean gracePeriodAfterFailure;
    private final OpeningType openingType;

    private BleDevice lastOpenedReader;
    private long lastFinishedSession;

    protected RangeBasedOpeningTrigger(long gracePeriod, OpeningType type) {
        this(gracePeriod, type, false);
    }

    protected RangeBasedOpeningTrigger(long gracePeriod, OpeningType type, boolean gracePeriodAfterFailure) {
        this.gracePeriod = gracePeriod;
        this.openingType = type;
        this.gracePeriodAfterFailure = gracePeriodAfterFailure;
    }

    @Override
    public OpeningTriggerAction onScanReceived(final Reader reader) {
        if (reader == null || !reader.supportsOpeningType(openingType)) {
            return OpeningTriggerAction.noOpening();
        }

        final boolean isInRange = isInRange(reader);
        if (isInRange) {
            if (!reader.equals(lastOpenedReader) || !isInGracePeriod()) {
                // remember which reader an opening is triggered upon
                lastOpenedReader = reader;
                // reset in order to "cancel" grace period after an outstanding session is finished
                lastFinishedSession = 0;
                return OpeningTriggerAction.openReader(reader, openingType);
            }
            return OpeningTriggerAction.noOpening();
        } else {
            // move reference to null if reference has been out of range
            if (reader.equals(lastOpenedReader)) {
                lastOpenedReader = null;
                readerOutOfRange();
            }
        }

        return super.onScanReceived(reader);
    }

    @Override
    public void onSessionFinished(String address, OpeningStatus status, OpeningType type) {
        LOGGER.debug("PeripheralDevice {} session finished with onClose reason: {}, openingType: {}", address, status, type);

        boolean triggeredDevice = lastOpenedReader != null && address.equals(lastOpenedReader.address()) && type == openingType;
        boolean bleSessionCompleted = bleSessionCompleted(status);

        if (triggeredDevice && ((gracePeriodAfterFailure && !bleSessionCompleted) || bleSessionCompleted)) {
            lastFinishedSession = getSystemTime();
        }
    }

    @Override
    public void onNoReadersInRange() {
        // device out of range, set fields to their initial values
        lastOpenedReader = null;
        lastFinishedSession = 0;
    }

    void readerOutOfRange() {
        // an opening was triggered prior, reset grace period as we move out of range
        lastFinishedSession = 0;
    }

    protected abstract boolean isInRange(Reader reader);

    long getSystemTime() {
        // Monotonic clock, not affected by jumps in system time
        return SystemClock.elapsedRealtime();
    }

    private boolean bleSessionCompleted(OpeningStatus status) {
        return status == OpeningStatus.SUCCESS || status == OpeningStatus.READER_FAILURE || status == OpeningStatus.REJECTED;
    }

    private boolean isInGracePeriod() {
        return (getSystemTime() - lastFinishedSession) < gracePeriod;
    }
}
