/*
 * Decides tap (proximity) openings from BLE scans. onCreate reads the device's NFC capability once
 * and, when capable, registers a receiver that keeps nfcEnabled in step with the NFC adapter.
 * onDestroy unregisters that receiver. onScanReceived checks these flags before falling back to
 * the range-based logic in the base class, which uses isInRange.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.crypto.DeviceInfo;
import app.crypto.ScreenState;
import app.crypto.SessionSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Range based opening trigger used when tap to open is enabled. No opening is triggered when
 * NFC tap is preferred and available, or when enhanced tap is handled in peripheral mode.
 */
public class TapOpeningTrigger extends RangeBasedOpeningTrigger {

    private static final Logger LOGGER = LoggerFactory.getLogger(TapOpeningTrigger.class);

    private static final int TIMEOUT = 2000;
    private final Context context;
    private SessionSettings deviceHelper;
    private BroadcastReceiver receiver;
    /**
     * Lets onDestroy unregister only a receiver that was actually registered, because Android
     * throws when asked to unregister an unknown receiver.
     */
    private boolean nfcReceiverRegistered;
    private boolean hceCapable;
    private boolean nfcEnabled;

    public TapOpeningTrigger(Context context) {
        super(TIMEOUT, OpeningType.PROXIMITY, true);
        this.context = context;
    }

    @Override
    public OpeningTriggerAction onScanReceived(Reader reader) {
        if (isNfcPreferredAndEnabled(reader)) {
            return OpeningTriggerAction.noOpening();
        }
        // Reads the mode from the current scan configuration, so a mode change takes effect on the
        // next scan.
        if (reader.isEnhancedTapSupported() && getBleScanner().getScanConfiguration().bluetoothMode().peripheral) {
            return OpeningTriggerAction.noOpening();
        }
        return super.onScanReceived(reader);
    }

    @Override
    public void onCreate() {
        SessionSettings deviceHelper = getDeviceHelper();
        // Both checks must pass, and nfcEnabled can start true only when this does. Before
        // onCreate runs, both flags are false, so NFC is never preferred.
        hceCapable = deviceHelper.isLogEnabled() && deviceHelper.isRetryEnabled();

        nfcEnabled = hceCapable && deviceHelper.isSecureMode();

        // When not capable, no receiver exists and nfcEnabled stays false.
        if (hceCapable) {
            receiver = new NfcReceiver();
            IntentFilter nfcFilter = new IntentFilter("android.nfc.action.ADAPTER_STATE_CHANGED");
            context.registerReceiver(receiver, nfcFilter);
            nfcReceiverRegistered = true;
        }
        LOGGER.debug("NFC settings, capable: {}, enabled: {}", hceCapable, nfcEnabled);
    }

    @Override
    public void onDestroy() {
        if (nfcReceiverRegistered) {
            context.unregisterReceiver(receiver);
            nfcReceiverRegistered = false;
        }
    }

    private class NfcReceiver extends BroadcastReceiver {

        @TargetApi(18)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.nfc.action.ADAPTER_STATE_CHANGED".equals(action)) {
                // 1 = adapter off, 3 = adapter on
                int state = intent.getIntExtra("android.nfc.extra.ADAPTER_STATE", 1);

                // Other adapter states leave the flag unchanged. A missing extra defaults to 1,
                // which disables it.
                if (state == 1) {
                    nfcEnabled = false;
                } else if (state == 3) {
                    nfcEnabled = true;
                }
            }
        }
    }

    /**
     * The helper is created once and then cached. Because the method is protected, a subclass can
     * supply a different helper.
     */
    protected SessionSettings getDeviceHelper() {
        if (deviceHelper == null) {
            deviceHelper = new DeviceInfo(context);
        }
        return deviceHelper;
    }

    @Override
    protected boolean isInRange(Reader reader) {
        return reader.isInProximityRange();
    }

    private boolean isNfcPreferredAndEnabled(Reader reader) {
        // NFC is preferred only while the screen is active. Otherwise, a BLE tap opening can still
        // happen.
        return hceCapable && nfcEnabled && reader.isNfcTapPreferred() && ScreenState.isScreenActive(context);
    }
}
