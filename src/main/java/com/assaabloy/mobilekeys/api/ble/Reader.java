package com.assaabloy.mobilekeys.api.ble;

import app.crypto.BleDevice;
import app.crypto.IterableJoinKt;
import app.crypto.ReaderInfo;

import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;
import com.assaabloy.mobilekeys.api.ble.profile.CommunicationProfileVersion;
import com.assaabloy.mobilekeys.common.annotation.Experimental;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public abstract class Reader extends BleDevice {

    protected Reader(String address, String name, ReaderInfo readerInfo) {
        super(address, name, readerInfo);
    }

    protected Reader(String address, String name, ReaderInfo readerInfo, SignalFilter filter) {
        super(address, name, readerInfo, filter);
    }

    /**
     * Reader address.
     */
    @Override
    public String address() {
        return super.address();
    }

    public abstract int rssi();

    public abstract int rawRssi();

    public abstract long lastScanTimeStamp();

    public abstract Collection<Long> scanHistory();

    public abstract Movement getMovement();

    @Override
    public String getName() {
        return super.getName();
    }

    /**
     * Optional data that can be retrieved from scan response.
     */
    public byte[] getOptionalScanResponseData() {
        return readerInfo.getPayload();
    }

    @Override
    protected void setName(String name) {
        super.setName(name);
    }

    /**
     * Get the state of this Signal object
     */
    public ReaderState readerState() {
        if (supportsOpeningType(OpeningType.PROXIMITY) && isInProximityRange()) {
            return ReaderState.WITHIN_PROXIMITY_RANGE;
        } else if (supportsOpeningType(OpeningType.SEAMLESS) && isInSeamlessRange()) {
            return ReaderState.WITHIN_SEAMLESS_RANGE;
        } else if (supportsOpeningType(OpeningType.MOTION) && isInMotionRange()) {
            return ReaderState.WITHIN_MOTION_RANGE;
        }
        return ReaderState.OUT_OF_RANGE;
    }

    /**
     * Get the supported opening types for this Signal object
     */
    public Set<OpeningType> supportedOpeningTypes() {
        Set<OpeningType> openingTypes = new HashSet<>(readerInfo.getReaderData().getOpeningTypes());
        openingTypes.add(OpeningType.APPLICATION_SPECIFIC);
        return openingTypes;
    }

    /**
     * Check if the given opening type is supported by this reader
     */
    public boolean supportsOpeningType(OpeningType openingType) {
        return OpeningType.APPLICATION_SPECIFIC == openingType || readerInfo.getReaderData().supportsOpeningType(openingType);
    }

    /**
     * Check if the given opening type is in range for this Signal object
     */
    public boolean isInRange(OpeningType openingType) {
        switch (openingType) {
            case PROXIMITY:
                return isInProximityRange();
            case MOTION:
                return isInMotionRange();
            case SEAMLESS:
                return isInSeamlessRange();
            case APPLICATION_SPECIFIC:
                return isInApplicationSpecificRange();
            default:
                return true;
        }
    }

    /**
     * Check if the lock is close enough to start the proximity session.
     */
    public boolean isInProximityRange() {
        return rssi() >= readerInfo.getRssiConfiguration().proximity();
    }

    /**
     * Check if the lock is within range of motion triggered opening. The user does not need to make
     * sure device is in close proximity nor in a committed motion in order for this method to ret true.
     */
    public boolean isInMotionRange() {
        return rssi() >= readerInfo.getRssiConfiguration().motion();
    }

    /**
     * Check if the signal strength of the lock allows seamless session.
     */
    public boolean isInSeamlessRange() {
        return rssi() >= readerInfo.getRssiConfiguration().seamless();
    }

    /**
     * Check if the signal strength of the lock is in the application specific range
     */
    public boolean isInApplicationSpecificRange() {
        return rssi() >= readerInfo.getRssiConfiguration().applicationSpecific();
    }

    /**
     * Checks if the feature to unlock via NFC tap should be presented as preferred to the user.
     */
    public boolean isNfcTapPreferred() {
        return readerInfo.getReaderData().isNfcTapPreferred();
    }

    /**
     * EXPERIMENTAL: Check if the reader supports the new Enhanced Tap session
     */
    @Experimental
    public boolean isEnhancedTapSupported() {
        return readerInfo.getReaderData().isEnhancedTapSupported();
    }

    /**
     * EXPERIMENTAL: Check if an network address has been advertised by the lock
     */
    @Experimental
    public boolean isNetworkSupported() {
        return networkAddress() != null;
    }

    /**
     * EXPERIMENTAL: Get the optional url or address to open
     */
    @Experimental
    public String networkAddress() {
        return readerInfo.getReaderData().networkAddress();
    }

    /**
     * Returns the advertised profile version
     *
     * @return profile version
     */
    public CommunicationProfileVersion profileVersion() {
        return readerInfo.getReaderData().getProfileVersion();
    }

    public RssiConfiguration getRssiConfiguration() {
        return readerInfo.getRssiConfiguration();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Reader)) return false;
        Reader reader = (Reader) o;
        return address().equals(reader.address());
    }

    @Override
    public int hashCode() {
        return address().hashCode();
    }

    @Override
    public String toString() {
        final List<OpeningType> openingTypesInRange = CollectionsKt.filter(
                Arrays.asList(OpeningType.PROXIMITY, OpeningType.MOTION, OpeningType.SEAMLESS, OpeningType.APPLICATION_SPECIFIC),
                this::isInRange);

        return "Reader{" +
                "address='" + address() + '\'' +
                ", name='" + getName() + '\'' +
                ", rssi=" + rssi() +
                ", rawRssi=" + rawRssi() +
                ", optionalScanResponseData='" + HexUtils.toHex(getOptionalScanResponseData()) + '\'' +
                ", lastScanTimeStamp=" + lastScanTimeStamp() +
                ", supportedOpeningTypes=[" + IterableJoinKt.joinToString(", ", supportedOpeningTypes()) + ']' +
                ", openingTypesInRange=[" + IterableJoinKt.joinToString(", ", openingTypesInRange) + ']' +
                ", nfcTapPreferred=" + isNfcTapPreferred() +
                ", networkAddress=" + networkAddress() +
                ", profileVersion=" + profileVersion() +
                ", rssiConfiguration=" + getRssiConfiguration() +
                '}';
    }
}
