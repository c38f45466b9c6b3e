/*
 * Forwards scan start and stop events from the shared CardState broadcaster to at most one
 * ScanStateListener. registerReceiver stores the listener and then subscribes to ScanStateEvent.
 * unregisterReceiver clears the listener and unsubscribes.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.crypto.CardState;

import com.assaabloy.mobilekeys.api.EventReceiver;

/**
 * Listens to indications whether the BLE scanning is on or off.
 */
public class ScanStateCallback implements EventReceiver {

    private final CardState broadcaster;
    private ScanStateListener scanStateListener;

    public ScanStateCallback(Context context) {
        broadcaster = CardState.getInstance(context.getApplicationContext());
    }

    @Override
    public void onEvent(Object event) {
        // Events that arrive while no listener is set are dropped.
        if(scanStateListener != null) {
            // The cast holds because this receiver subscribes only for ScanStateEvent.
            ScanStateEvent scanStateEvent = (ScanStateEvent) event;
            switch(scanStateEvent.getEventType()) {
                case SCANNING_STARTED:
                    scanStateListener.onScanningStarted();
                    break;
                case SCANNING_STOPPED:
                    scanStateListener.onScanningStopped();
                    break;
            }
        }
    }

    public void registerReceiver(ScanStateListener scanStateListener) {
        // The listener is stored before subscribing, so the first delivered event finds it. A
        // second call replaces the earlier listener.
        this.scanStateListener = scanStateListener;
        broadcaster.register(this, ScanStateEvent.class);
    }

    public void unregisterReceiver() {
        scanStateListener = null;
        broadcaster.unregister(this, ScanStateEvent.class);
    }
}
