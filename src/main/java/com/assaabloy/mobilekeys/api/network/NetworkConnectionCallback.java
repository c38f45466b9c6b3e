/*
 * Turns NetworkConnectionEvent objects delivered to a ScopedEventReceiver into calls on a
 * registered NetworkConnectionListener, each passing the event's identifier, with reader info
 * added for INFO events. The overridden onEvent, registerReceiver and unregisterReceiver only
 * forward to the superclass; onEvent adds a NotNull annotation to its parameter.
 */
package com.assaabloy.mobilekeys.api.network;

import android.content.Context;

import app.crypto.ScopedEventReceiver;

import org.jetbrains.annotations.NotNull;

public class NetworkConnectionCallback extends ScopedEventReceiver<NetworkConnectionListener> {
    public NetworkConnectionCallback(Context context) {
        super(context, NetworkConnectionEvent.class, new EventHandler<NetworkConnectionListener>() {
            @Override
            public void eventReceived(NetworkConnectionListener listener, Object event) {
                // An object that is not a NetworkConnectionEvent throws ClassCastException here,
                // and event types other than OPENED, CLOSED and INFO reach no case and are
                // ignored.
                NetworkConnectionEvent hce = (NetworkConnectionEvent) event;
                switch (hce.getEventType()) {
                    case OPENED:
                        listener.onNetworkSessionOpened(hce.getIdentifier());
                        break;
                    case CLOSED:
                        listener.onNetworkSessionClosed(hce.getIdentifier());
                        break;
                    case INFO:
                        listener.onNetworkSessionInfo(hce.getIdentifier(), hce.getInfo());
                        break;
                }
            }
        });
    }

    @Override
    public void onEvent(@NotNull Object event) {
        super.onEvent(event);
    }

    @Override
    public void registerReceiver(NetworkConnectionListener listener) {
        super.registerReceiver(listener);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
    }
}
