package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.common.annotation.Experimental;

/**
 * To trigger an access, after initializing BleService this needs to be interacted with.
 */
public abstract class OpeningTrigger {
    /**
     * Controll preference for if and when to substiute an BLE connection with an Network connection.
     */
    @Experimental
    public enum ConnectionMode {
        /**
         * BLe connection only, never use @{Reader#NETWORK_ADDRESS}.
         */
        BLE_ONLY,
        /**
         * Network connection only, never use @{Reader#BLE_ADDRESS}.
         */
        NETWORK_ONLY,
        /**
         * Network connection if support, else fall back to BLE.
         */
        NETWORK_IF_SUPPORTED_ELSE_BLE,
    }

    /**
     * Decides whether a reader should be connected to through the network.
     */
    public interface NetworkCondition {
        /**
         * Should the next reader use network connection.
         *
         * @param reader   Try to connect to this reader.
         * @return True if we should try to connect trough a network connection.
         */
        boolean shoudlUseNetwork(Reader reader);
    }

    private boolean enabled = true;
    private boolean created;
    private boolean started;
    private BleScanner bleScanner;

    private ConnectionMode connectionMode = ConnectionMode.BLE_ONLY;

    private boolean networkFallbackToBle = true;

    private NetworkCondition networkCondition;

    /**
     * Called when a BLeScanner is ready to start being used.
     *
     * @param bleScanner An initialized and ready scanner.
     */
    public final void create(final BleScanner bleScanner) {
        this.bleScanner = bleScanner;
        if (!created) {
            onCreate();
        }
        this.created = true;
    }

    public void onCreate() {
    }

    /**
     * Called when scan is started.
     */
    public final void start() {
        if (enabled && !started && created) {
            onStart();
        }
        started = true;
    }

    public void onStart() {
    }

    /**
     * Called with Reader for each scan. This is where the decision for if we should open is done.
     *
     * @param reader Detected reader.
     * @return OpeningTriggerAction with details of action we should take. @see
     * OpeningTriggerAction.OpeningAction for more information about actions to be taken.
     */
    public final OpeningTriggerAction scanReceived(final Reader reader) {
        if (enabled && started) {
            return onScanReceived(reader);
        }

        return OpeningTriggerAction.noOpening();
    }

    public OpeningTriggerAction onScanReceived(final Reader reader) {
        return OpeningTriggerAction.noOpening();
    }

    /**
     * Called when a session has finished.
     *
     * @param deviceAddress Address of the device that finished.
     * @param openingStatus Status of the opening.
     * @param openingType   Type of the opening.
     */
    public final void sessionFinished(
            final String deviceAddress,
            final OpeningStatus openingStatus,
            final OpeningType openingType) {
        if (enabled && created) {
            onSessionFinished(deviceAddress, openingStatus, openingType);
        }
    }

    public void onSessionFinished(
            final String deviceAddress,
            final OpeningStatus openingStatus,
            final OpeningType openingType) {
    }

    /**
     * Called when no readers are in range.
     */
    public final void noReadersInRange() {
        if (enabled && started && created) {
            onNoReadersInRange();
        }
    }

    public void onNoReadersInRange() {
    }

    /**
     * Called when readers are in range.
     */
    public final void readersInRange() {
        if (enabled && started && created) {
            onReadersInRange();
        }
    }

    public void onReadersInRange() {
    }

    /**
     * Called when a scan has stopped.
     */
    public final void stop() {
        if (enabled && started && created) {
            onStop();
        }
        started = false;
    }

    public void onStop() {
    }

    /**
     * Stops the trigger it no longer will reject nor accept new readers.
     */
    public final void destroy() {
        stop();
        if (created) {
            onDestroy();
        }
        this.created = false;
        this.bleScanner = null;
    }

    public void onDestroy() {
    }

    /**
     * A disabled trigger will never be asked if it should open.
     *
     * @deprecated Use {@link #setEnabled(boolean)} instead.
     */
    @Deprecated
    public final void disable() {
        this.setEnabled(false);
    }

    /**
     * Enables the trigger. See {@link #disable()}.
     *
     * @deprecated Use {@link #setEnabled(boolean)} instead.
     */
    @Deprecated
    public final void enable() {
        this.setEnabled(true);
    }

    /**
     * Configures the trigger. If a trigger is not enabled, it will never be asked if it should open.
     *
     * @param enable Whether this trigger should be enabled.
     */
    public final void setEnabled(final boolean enable) {
        final boolean runConditionsMet = started && created;
        if (enable) {
            this.enabled = true;
            if (runConditionsMet) {
                onStart();
            }
        } else {
            if (runConditionsMet) {
                onStop();
            }
            this.enabled = false;
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isCreated() {
        return created;
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * Experimental feature that init some support for network based openings.
     *
     * @return configured connection mode.
     */
    @Experimental
    public final ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    /**
     * Experimental feature that init some initial support for network based openings.
     *
     * @param connectionMode Change way we create connection.
     */
    @Experimental
    public final void setConnectionMode(final ConnectionMode connectionMode) {
        this.connectionMode = connectionMode;
    }

    /**
     * If failed to open reader from network, should we fall back to trying to open with BLE.
     * Default for this is true.
     *
     * @return True if we should try fall back to BLE on network failure.
     */
    @Experimental
    public final boolean failedNetworkShouldFallbackToBle() {
        return networkFallbackToBle;
    }

    /**
     * If failed to open reader from network, should we fall back to trying to open with BLE.
     * Default for this is true.
     *
     * @param fallbackToBle True if we should try fall back to BLE.
     */
    @Experimental
    public final void setFailedNetworkShouldFallbackToBle(final boolean fallbackToBle) {
        networkFallbackToBle = fallbackToBle;
    }

    @Experimental
    public final void setNetworkCondition(final NetworkCondition networkCondition) {
        this.networkCondition = networkCondition;
    }

    @Experimental
    public final NetworkCondition getNetworkCondition() {
        return networkCondition;
    }

    protected BleScanner getBleScanner() {
        return bleScanner;
    }
}
