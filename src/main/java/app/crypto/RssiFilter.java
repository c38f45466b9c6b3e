/*
 * Smooths raw RSSI readings through a SignalFilter, offsets the result by a sensitivity value, and
 * keeps the latest raw reading, last timestamp and a bounded history of scan timestamps.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.filter.AmnesiacArmaSignalFilter;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Queue;

public final class RssiFilter {
    public static final int MAX_SAMPLES = 50;
    /**
     * Returned by rssiValue until addSample is first called.
     */
    private static final int DEFAULT_RSSI = -127;
    private final SignalFilter filter;
    private final Queue<Long> timestamps = new ArrayDeque(50);
    private int rssi;
    private int rawRssi;
    private long lastTimestamp;

    public RssiFilter(SignalFilter filter) {
        this.filter = filter;
        this.rssi = DEFAULT_RSSI;
    }

    public RssiFilter() {
        this(new AmnesiacArmaSignalFilter(0.6d, 2000L));
    }

    public int rssiValue() {
        return this.rssi;
    }

    public int rawRssiValue() {
        return this.rawRssi;
    }

    public long lastScanTime() {
        return this.lastTimestamp;
    }

    public Collection<Long> scanHistoryValues() {
        // The live queue is returned, not a copy.
        return this.timestamps;
    }

    public void addSample(int rawRssi, long timestamp, RssiSensitivity sensitivity) {
        this.lastTimestamp = timestamp;
        // Filtered value plus offset: a filter output of -70 with a sensitivity value of 5 gives
        // -65.
        this.rssi = ((int) filter.filter(rawRssi)) + sensitivity.value();
        this.rawRssi = rawRssi;
        timestamps.add(Long.valueOf(timestamp));
        // Drops the oldest timestamp once 51 are held, so the queue keeps at most 50.
        if (timestamps.size() > 50) {
            timestamps.remove();
        }
    }
}
