/*
 * Fixed-value Reader whose RSSI, raw RSSI, last scan timestamp, movement and scan history are
 * captured at construction and returned unchanged by the overridden accessors.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ReaderSnapshot extends Reader {

    private final int rssiValue;
    private final int rawRssiValue;
    private final long lastScanTime;
    private final Movement movement;
    private final Collection<Long> scanHistoryValues;

    public ReaderSnapshot(int rssiValue, int rawRssiValue, long lastScanTime, String address, String name, ReaderInfo readerInfo, Movement movement, Collection<Long> scanHistoryValues) {
        super(address, name, readerInfo);

        this.rssiValue = rssiValue;
        this.rawRssiValue = rawRssiValue;
        this.lastScanTime = lastScanTime;
        this.movement = movement;

        // Copying into a new ArrayList before wrapping means later changes to the caller's
        // collection do not show here, and callers of scanHistory cannot modify it; a null
        // collection throws NullPointerException from the ArrayList constructor.
        this.scanHistoryValues = Collections.unmodifiableCollection(new ArrayList<>(scanHistoryValues));
    }

    @Override
    public int rssi() {
        return rssiValue;
    }

    @Override
    public int rawRssi() {
        return rawRssiValue;
    }

    @Override
    public long lastScanTimeStamp() {
        return lastScanTime;
    }

    @Override
    public Collection<Long> scanHistory() {
        return scanHistoryValues;
    }

    @Override
    public Movement getMovement() {
        return movement;
    }
}
