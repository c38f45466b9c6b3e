/*
 * Immutable record of a discovered reader: its UUID, BLE name, signal level and advertising data.
 * Profile version, RSSI configuration and payload are not stored separately but are read from the
 * AdvertisingUtils instance on each call, so they reflect whatever that object returns.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.ble.RssiConfiguration;
import com.assaabloy.mobilekeys.api.ble.profile.CommunicationProfileVersion;

import java.util.UUID;

public class ReaderInfo {
    private final AdvertisingUtils readerData;
    private final UUID uuid;
    private final String bleName;
    /**
     * A boxed Integer, so the constructor accepts null and getSignalLevel passes it back
     * unchanged.
     */
    private final Integer signalLevel;

    public ReaderInfo(UUID uuid, AdvertisingUtils readerData, String bleName, Integer signalLevel) {
        this.uuid = uuid;
        this.readerData = readerData;
        this.bleName = bleName;
        this.signalLevel = signalLevel;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public AdvertisingUtils getReaderData() {
        return this.readerData;
    }

    public CommunicationProfileVersion getProfileVersion() {
        return this.readerData.getProfileVersion();
    }

    public RssiConfiguration getRssiConfiguration() {
        return this.readerData.getRssiConfiguration();
    }

    public String getName() {
        return this.bleName;
    }

    public byte[] getPayload() {
        return this.readerData.getPayload();
    }

    public Integer getSignalLevel() {
        return this.signalLevel;
    }
}
