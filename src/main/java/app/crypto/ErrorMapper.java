package app.crypto;

import app.crypto.usssuu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorMapper implements AdvertiserCallback<TimedValue<TimeoutReason>> {
    private static final Logger LOG = LoggerFactory.getLogger(ErrorMapper.class);
    private TimeoutCallback<TimeoutReason> listener;
    private DelayedCallback<TimedValue<TimeoutReason>> apduFragmentTimer;
    private DelayedCallback<TimedValue<TimeoutReason>> connectionTimer;
    private DelayedCallback<TimedValue<TimeoutReason>> disconnectionTimer;
    private DelayedCallback<TimedValue<TimeoutReason>> apduTimer;

    public void start(TaskExecutor scheduler, TimeoutCallback<TimeoutReason> listener,
                      long conTo, long disconTo, long apduTo, long apduPartTo) {

        this.listener = listener;
        connectionTimer = new DelayedCallback<>(scheduler, this, conTo, true);
        disconnectionTimer = new DelayedCallback<>(scheduler, this, disconTo, true);
        apduTimer = new DelayedCallback<>(scheduler, this, apduTo, true);
        apduFragmentTimer = new DelayedCallback<>(scheduler, this, apduPartTo, true);
    }

    public synchronized void startApduTimeout() {
        startTimer(apduTimer, TimeoutReason.APDU_TIMEOUT);
    }

    public synchronized void startApduFragmentTimeout() {
        startTimer(apduFragmentTimer, TimeoutReason.APDU_FRAGMENT_TIMEOUT);
    }

    public synchronized void startConnectionTimeout() {
        startTimer(connectionTimer, TimeoutReason.CONNECTION_TIMEOUT);
    }

    public synchronized void startDisconnectionTimeout() {
        startTimer(disconnectionTimer, TimeoutReason.DISCONNECTION_TIMEOUT);
    }

    public synchronized void cancelApduTimeout() {
        cancelTimer(apduTimer, TimeoutReason.APDU_TIMEOUT);
    }

    public synchronized void cancelApduFragmentTimeout() {
        cancelTimer(apduFragmentTimer, TimeoutReason.APDU_FRAGMENT_TIMEOUT);
    }

    public synchronized void cancelConnectionTimeout() {
        cancelTimer(connectionTimer, TimeoutReason.CONNECTION_TIMEOUT);
    }

    public synchronized void cancelDisconnectionTimeout() {
        cancelTimer(disconnectionTimer, TimeoutReason.DISCONNECTION_TIMEOUT);
    }

    private static void startTimer(DelayedCallback<TimedValue<TimeoutReason>> timer, TimeoutReason r) {
        if (timer.isScheduled()) {
            throw new GattEvent(r.label + usssuu.b041004100410А0410АА("", '2', '\0'), true);
        }

        TimedValue<TimeoutReason> value = new TimedValue<TimeoutReason>(r, timer.getDelayMillis());

        LOG.trace(usssuu.b0410АА04100410АА("", '0', '\\', '\u0002') + r.label
                + usssuu.b0410АА04100410АА("", '\u0006', '*', '\u0003'),
                value.hashCode(), timer.getDelayMillis());
        timer.scheduleValue(value);
    }

    private static void cancelTimer(DelayedCallback<TimedValue<TimeoutReason>> timer, TimeoutReason r) {
        if (timer.isScheduled()) {
            LOG.trace(usssuu.b041004100410А0410АА("", '\u00d7', '\u0002') + r.label
                    + usssuu.b0410АА04100410АА("", '\u0098', '\u0093', '\u0001'));
            timer.cancel();
        }
    }

    public void cancelAll() {
        LOG.trace(usssuu.b041004100410А0410АА("", '5', '\u0002'));
        cancelApduTimeout();
        cancelApduFragmentTimeout();
        cancelConnectionTimeout();
        cancelDisconnectionTimeout();
    }

    @Override
    public void deliver(TimedValue<TimeoutReason> tv) {
        listener.onTimeout(tv.getValue(), tv.getTimestamp());
    }

    public interface TimeoutCallback<T> {
        void onTimeout(T reason, long when);
    }
}
