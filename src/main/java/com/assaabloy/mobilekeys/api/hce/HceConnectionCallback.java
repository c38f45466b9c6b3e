/*
 * Turns HceConnectionEvent objects delivered to a ScopedEventReceiver into calls on a registered
 * HceConnectionListener: session opened, closed with a status code, or info with a reader info
 * type. The overrides of registerReceiver, unregisterReceiver and onEvent only forward to the
 * superclass.
 */
package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;

import app.crypto.ScopedEventReceiver;

@SuppressWarnings("WeakerAccess")
public class HceConnectionCallback extends ScopedEventReceiver<HceConnectionListener> {
    public HceConnectionCallback(Context context) {
        super(context, HceConnectionEvent.class, new EventHandler<HceConnectionListener>() {
            @Override
            public void eventReceived(HceConnectionListener listener, Object event) {
                // The cast throws ClassCastException for any other event object, and an event type
                // other than OPENED, CLOSED or INFO matches no case and is dropped.
                HceConnectionEvent hce =(HceConnectionEvent) event;
                switch (hce.getEventType()) {
                    case OPENED:
                        listener.onHceSessionOpened();
                        break;
                    case CLOSED:
                        listener.onHceSessionClosed(hce.getStatus());
                        break;
                    case INFO:
                        listener.onHceSessionInfo(hce.getInfo());
                        break;
                }
            }
        });
    }

    @Override
    public void registerReceiver(HceConnectionListener listener) {
        super.registerReceiver(listener);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
    }
}
