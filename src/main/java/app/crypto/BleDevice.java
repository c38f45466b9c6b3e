/*
 * Represents one scanned BLE reader: it keeps the latest ReaderInfo, runs RSSI samples through an
 * RssiFilter and derives a Movement from jumps in the filtered value. update swaps in the new
 * advertisement and name, then hands the sample to updateRssi. Equality rests on the address
 * alone, so a device stays the same set or map key whatever it advertises.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.filter.AmnesiacArmaSignalFilter;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

public class BleDevice extends Device {
    public ReaderInfo readerInfo;
    private Movement movement = Movement.STATIC;
    private static final int MOVEMENT_THRESHOLD = 15;
    /**
     * Starts at Integer.MIN_VALUE, so the first filtered reading, e.g. -60, gives delta -60 -
     * MIN_VALUE = 2147483588, which still fits in an int, marks TOWARDS and seeds this field.
     */
    private int lastRssi = Integer.MIN_VALUE;
    private final RssiFilter rssiFilter;
    private boolean tracked = false;

    public BleDevice(String address, String name, ReaderInfo advertisement) {
        this(address, name, advertisement, new AmnesiacArmaSignalFilter(0.6, 2000L));
    }

    public BleDevice(String address, String name, ReaderInfo advertisement, SignalFilter filter) {
        super(address, name);
        this.readerInfo = advertisement;
        this.rssiFilter = new RssiFilter(filter);
    }

    public ReaderInfo getAdvertisement() {
        return this.readerInfo;
    }

    public RssiFilter getState() {
        return this.rssiFilter;
    }

    public Movement currentMovement() {
        return this.movement;
    }

    public void updateRssi(int rssi, long timestamp, RssiSensitivity sensitivity) {
        // Only negative readings are filtered; zero or positive values are dropped and leave
        // movement as it was.
        if (rssi < 0) {
            this.rssiFilter.addSample(rssi, timestamp, sensitivity);
            this.updateMovement(this.rssiFilter.rssiValue());
        }
    }

    public void update(Packet packet, ReaderInfo advertisement, RssiSensitivity level) {
        int rssi = packet.getType();
        long timestamp = packet.getTimestamp();
        this.readerInfo = advertisement;
        this.setName(advertisement.getName());
        this.updateRssi(rssi, timestamp, level);
    }

    private void updateMovement(int rssi) {
        int delta = rssi - this.lastRssi;
        // lastRssi moves only when the threshold is crossed, so slow drift adds up: from -70, a
        // reading of -60 stays STATIC, but a later -54 (delta 16) gives TOWARDS.
        if (delta > MOVEMENT_THRESHOLD) {
            this.movement = Movement.TOWARDS;
            this.lastRssi = rssi;
        } else if (delta < -MOVEMENT_THRESHOLD) {
            this.movement = Movement.AWAY;
            this.lastRssi = rssi;
        } else {
            this.movement = Movement.STATIC;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BleDevice)) {
            return false;
        } else {
            BleDevice device = (BleDevice) other;
            return super.address().equals(device.address());
        }
    }

    @Override
    public int hashCode() {
        return super.address().hashCode();
    }

    public boolean isTracked() {
        return this.tracked;
    }

    public void markTracked() {
        tracked = true;
    }
}
