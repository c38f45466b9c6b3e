package app.crypto;

import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;
import com.assaabloy.mobilekeys.api.ble.profile.CommunicationProfileVersion;

import java.util.Collection;

public class ReaderImpl extends Reader {

    private static final int HISTORY_WINDOW = 5;

    private int lastRssi = Integer.MIN_VALUE;

    public ReaderImpl(String address, String name, ReaderInfo readerInfo) {
        super(address, name, readerInfo);
    }

    public ReaderImpl(String address, String name, ReaderInfo readerInfo, SignalFilter filter) {
        super(address, name, readerInfo, filter);
    }

    @Override
    public int rssi() {
        return getState().rssiValue();
    }

    @Override
    public int rawRssi() {
        return getState().rawRssiValue();
    }

    @Override
    public long lastScanTimeStamp() {
        return getState().lastScanTime();
    }

    @Override
    public Collection<Long> scanHistory() {
        return getState().scanHistoryValues();
    }

    @Override
    public Movement getMovement() {
        return currentMovement();
    }

    public CommunicationProfileVersion getProfileVersion() {
        return readerInfo.getReaderData().getProfileVersion();
    }

    public ReaderSnapshot snapshot() {
        return new ReaderSnapshot(getState().rssiValue(), getState().rawRssiValue(), getState().lastScanTime(), address(), getName(), readerInfo, currentMovement(), getState().scanHistoryValues());
    }
}
