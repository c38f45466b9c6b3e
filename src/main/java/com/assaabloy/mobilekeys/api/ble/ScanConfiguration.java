package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.util.SparseArray;

import app.crypto.BleScanSettings;
import app.crypto.ModeNotifier;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.api.util.InputValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the BLE configuration. It is configured using {@link Builder}.
 */
public class ScanConfiguration extends ModeNotifier implements BleScanSettings {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScanConfiguration.class);

    private static final UUID LOCK_SERVICE_UUID_BASE = UUID.fromString("00009800-0000-1000-8000-00177A000000");
    private static final UUID LOCK_CHARACTERISTIC_UUID_BASE = UUID.fromString("0000AA00-0000-1000-8000-00177A000000");

    private static final int THREE_BYTE_MAX_VALUE = 0xFFFFFF;

    private final OpeningTriggerMediator rootOpeningTrigger;

    private Map<Integer, UuidPair> serviceCodeUuids;

    private ReaderConnectionParams readerConnectionParams;
    private ReaderScanningParams readerScanningParams;
    private RssiSensitivity rssiSensitivity;
    private SparseArray<byte[]> defaultAdvertisementData;
    private ScanMode scanMode;
    private BluetoothMode bluetoothMode;
    private final boolean allowBackgroundScanning;

    /**
     * Use {@link ScanConfiguration.Builder} to configure the Scan Context.
     */
    ScanConfiguration(List<Integer> lockServiceCodes, RssiSensitivity rssiSensitivity, ScanMode scanMode,
                            List<OpeningTrigger> supportedTriggers, ReaderConnectionParams readerConnectionParams,
                            ReaderScanningParams readerScanningParams, BluetoothMode bluetoothMode,
                            boolean allowBackgroundScanning) {

        InputValidator.validateNotNull(supportedTriggers, "supportedOpeningTriggers");
        InputValidator.validateNotNull(rssiSensitivity, "rssiSensitivity");
        InputValidator.validateNotNull(scanMode, "scanMode");

        this.setLockServiceCodes(lockServiceCodes);
        this.rssiSensitivity = rssiSensitivity;
        this.scanMode = scanMode;
        rootOpeningTrigger = new OpeningTriggerMediator();
        this.rootOpeningTrigger.addAll(supportedTriggers);
        this.readerConnectionParams = readerConnectionParams;
        this.readerScanningParams = readerScanningParams;
        this.bluetoothMode = bluetoothMode;
        this.allowBackgroundScanning = allowBackgroundScanning;
    }

    public ReaderConnectionParams getReaderConnectionParams() {
        return readerConnectionParams;
    }

    public ReaderScanningParams getReaderScanningParams() {
        return readerScanningParams;
    }

    /**
     * @return a copy of the service and characteristic UUIDs per lock service code.
     */
    @Override
    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        return new HashMap<>(serviceCodeUuids);
    }

    /**
     * Sets the service codes to be used for BLE scanning and GATT commands.
     */
    public void setLockServiceCodes(int... lockServiceCodes) {
        List<Integer> lockServiceCodesList = new ArrayList<>();
        for (int lockServiceCode : lockServiceCodes) {
            lockServiceCodesList.add(lockServiceCode);
        }
        setLockServiceCodes(lockServiceCodesList);
        notifyReset();
    }

    @Override
    public RssiSensitivity rssiSensitivity() {
        return rssiSensitivity;
    }

    /**
     * Sets the RSSI sensitivity used for range detection. By default {@link RssiSensitivity#NORMAL} is used.
     */
    public void setRssiSensitivity(RssiSensitivity rssiSensitivity) {
        InputValidator.validateNotNull(rssiSensitivity, "rssiSensitivity");
        this.rssiSensitivity = rssiSensitivity;
    }

    /**
     * @return root opening trigger, more triggers can be added to this instance.
     */
    public OpeningTriggerMediator getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    /**
     * @return ScanMode
     */
    @Override
    public ScanMode scanMode() {
        return scanMode;
    }

    /**
     * Sets the scan mode.
     */
    public void setScanMode(ScanMode scanMode) {
        InputValidator.validateNotNull(scanMode, "scanMode");
        this.scanMode = scanMode;
        notifyReset();
    }

    /**
     * @return true if background scanning is allowed.
     */
    public boolean allowBackgroundScanning() {
        return allowBackgroundScanning;
    }

    /**
     * @return the current bluetooth mode. The default bluetooth mode is
     * {@link BluetoothMode#CENTRAL}
     */
    public BluetoothMode bluetoothMode() {
        return bluetoothMode;
    }

    /**
     * Sets a new bluetooth mode if supported. Peripheral modes need API level 21 or higher.
     * In case the provided mode is not supported, a fallback
     * to a {@link BluetoothMode#CENTRAL} mode is done.
     *
     * @param bluetoothModeRequested the bluetooth mode that will be used.
     */
    public void setBluetoothModeIfSupported(BluetoothMode bluetoothModeRequested) {
        InputValidator.validateNotNull(bluetoothModeRequested, "bluetoothMode");
        BluetoothMode supportedBLEMode = getSupportedBluetoothMode(bluetoothModeRequested);
        if (bluetoothMode == supportedBLEMode) return;
        BluetoothMode previousMode = bluetoothMode;
        bluetoothMode = supportedBLEMode;
        notifyModeChanged(previousMode, bluetoothMode);
    }

    /**
     * @return Reader scanning filter builder.
     */
    @Override
    public ScanFilter.Builder scanFilterBuilder() {
        return readerScanningParams.getScanFilterBuilder();
    }

    /**
     * @return Android scan settings
     */
    @Override
    public ScanSettings scanSettings() {
        return readerScanningParams.getScanSettings();
    }

    /**
     * @return Scan timeout.
     */
    @Override
    public long scanTimeout() {
        return readerScanningParams.getScanTimeout();
    }

    /**
     * @return the minimum required time between cleanup runs
     */
    @Override
    public long scanCleanupInterval() {
        return readerScanningParams.getScanCleanupInterval();
    }

    @Override
    public SparseArray<byte[]> defaultAdvertisementVendorData() {
        return defaultAdvertisementData;
    }

    private void setLockServiceCodes(List<Integer> lockServiceCodes) {
        InputValidator.validateNotNull(lockServiceCodes, "lockServiceCodes");
        InputValidator.validateNotEmpty(lockServiceCodes, "lockServiceCodes");

        for (int serviceCode : lockServiceCodes) {
            if (serviceCode <= 0 || serviceCode > THREE_BYTE_MAX_VALUE) {
                throw new IllegalArgumentException("Invalid lock service code: " + serviceCode);
            }
        }

        serviceCodeUuids = new HashMap<>();
        for (int lockServiceCode : lockServiceCodes) {
            UUID serviceUuid = constructServiceUuid(lockServiceCode);
            UUID characteristicUuid = constructCharacteristicUuid(lockServiceCode);
            UuidPair uuidPair = new UuidPair(serviceUuid, characteristicUuid);
            serviceCodeUuids.put(lockServiceCode, uuidPair);
        }
    }

    /**
     * Constructs the characteristic UUID by OR-ing the given prefix into the low bits of the
     * characteristic base UUID.
     */
    private UUID constructCharacteristicUuid(int prefix) {
        return new UUID(LOCK_CHARACTERISTIC_UUID_BASE.getMostSignificantBits(),
                LOCK_CHARACTERISTIC_UUID_BASE.getLeastSignificantBits() | prefix);
    }

    /**
     * Constructs the service UUID by OR-ing the given prefix into the low bits of the
     * service base UUID.
     */
    private UUID constructServiceUuid(int prefix) {
        return new UUID(LOCK_SERVICE_UUID_BASE.getMostSignificantBits(),
                LOCK_SERVICE_UUID_BASE.getLeastSignificantBits() | prefix);
    }

    private static BluetoothMode getSupportedBluetoothMode(BluetoothMode bluetoothModeRequested) {
        if (bluetoothModeRequested.peripheral && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //Dual and Peripheral mode cannot be used on API level < 21
            LOGGER.warn("Dual and Peripheral mode cannot be used on API level < 21. Defaulting to Central Mode.");
            return BluetoothMode.CENTRAL;
        }
        return bluetoothModeRequested;
    }

    /**
     * This builder configures the {@link ScanConfiguration}.
     *
     * lockServiceCodes Must be in the range 0x000001 to 0xFFFFFF (only 3 bytes are
     * used in service UUIDs).
     *
     */
    public static class Builder {
        private final List<Integer> lockServiceCodes = new ArrayList<>();
        private final List<OpeningTrigger> supportedOpeningTriggers = new ArrayList<>();
        private final SparseArray<byte[]> defaultAdvertisementData = new SparseArray<>();

        private RssiSensitivity rssiSensitivity = RssiSensitivity.NORMAL;
        private ScanMode scanMode = ScanMode.OPTIMIZE_POWER_CONSUMPTION;

        private ReaderConnectionParams readerConnectionParams = new ReaderConnectionParams();
        private ReaderScanningParams readerScanningParams = new ReaderScanningParams();
        private BluetoothMode bluetoothMode = BluetoothMode.CENTRAL;
        private boolean allowBackgroundScanning = false;

        public Builder(List<OpeningTrigger> supportedOpeningTriggers, Integer... lockServiceCodes) {
            this.supportedOpeningTriggers.addAll(supportedOpeningTriggers);
            this.lockServiceCodes.addAll(Arrays.asList(lockServiceCodes));
        }

        public Builder(OpeningTrigger[] supportedOpeningTriggers, Integer... lockServiceCodes) {
            this.supportedOpeningTriggers.addAll(Arrays.asList(supportedOpeningTriggers));
            this.lockServiceCodes.addAll(Arrays.asList(lockServiceCodes));
        }

        public Builder setRssiSensitivity(RssiSensitivity rssiSensitivity) {
            this.rssiSensitivity = rssiSensitivity;
            return this;
        }

        public Builder setScanMode(ScanMode scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setReaderConnectionParams(ReaderConnectionParams readerConnectionParams) {
            this.readerConnectionParams = readerConnectionParams;
            return this;
        }

        public Builder setReaderScanningParams(ReaderScanningParams readerScanningParams) {
            this.readerScanningParams = readerScanningParams;
            return this;
        }

        public Builder setDefaultAdvertisementVendorData(int manufacturerSpecificDataType, byte[] defaultFilterData) {
            defaultAdvertisementData.append(manufacturerSpecificDataType, defaultFilterData);
            return this;
        }

        public Builder setAllowBackgroundScanning(boolean allowBackgroundScanning) {
            this.allowBackgroundScanning = allowBackgroundScanning;
            return this;
        }

        /**
         * Default bluetooth mode is {@link BluetoothMode#CENTRAL}.
         */
        public Builder setBluetoothModeIfSupported(BluetoothMode bluetoothModeRequested) {
            this.bluetoothMode = getSupportedBluetoothMode(bluetoothModeRequested);
            return this;
        }

        public ScanConfiguration build() {
            ScanConfiguration scanConfig = new ScanConfiguration(lockServiceCodes, rssiSensitivity, scanMode,
                    supportedOpeningTriggers, readerConnectionParams, readerScanningParams, bluetoothMode,
                    allowBackgroundScanning);
            scanConfig.defaultAdvertisementData = defaultAdvertisementData;
            return scanConfig;
        }
    }
}
