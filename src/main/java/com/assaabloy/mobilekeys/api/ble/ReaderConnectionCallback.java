/*
 * Relays connection events from the shared CardState broadcaster to one ReaderConnectionListener.
 * registerReceiver stores the listener and subscribes to ConnectionEvent, and unregisterReceiver
 * clears it and unsubscribes. onEvent maps each event type to a listener method and passes along
 * the opening type, status or error that method takes.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.crypto.CardState;
import app.crypto.ConnectionEvent;

import com.assaabloy.mobilekeys.api.EventReceiver;

/**
 * A {@link ReaderConnectionListener} receiver that can be registered/unregistered
 */
public class ReaderConnectionCallback implements EventReceiver {

	private final CardState broadcaster;
	private ReaderConnectionListener readerConnectionListener;


	public ReaderConnectionCallback(Context context) {
		this.broadcaster = CardState.getInstance(context.getApplicationContext());
	}

	@Override
	public void onEvent(Object event) {
		// Events that arrive while no listener is set are dropped. The cast relies on this
		// receiver being registered only for ConnectionEvent.
		if (readerConnectionListener != null) {
			ConnectionEvent connectionEvent = (ConnectionEvent) event;
			Reader reader = connectionEvent.getReader();
			// An event type other than these three calls no listener method.
			switch (connectionEvent.getEventType()) {
				case CONNECTION_OPENED:
					readerConnectionListener.onReaderConnectionOpened(reader, connectionEvent.getOpeningType());
					break;
				case CONNECTION_CLOSED:
					readerConnectionListener.onReaderConnectionClosed(reader, connectionEvent.getStatus());
					break;
				case CONNECTION_FAILED:
					readerConnectionListener.onReaderConnectionFailed(reader, connectionEvent.getOpeningType(), connectionEvent.getError());
					break;
			}
		}
	}

	public void registerReceiver(ReaderConnectionListener readerConnectionListener) {
		// The listener is stored before subscribing, so an event delivered right after
		// registration already finds it.
		this.readerConnectionListener = readerConnectionListener;
		// Registers to receive bluetooth connection events
		broadcaster.register(this, ConnectionEvent.class);
	}

	public void unregisterReceiver() {
		// Once the listener is cleared, any event still delivered is ignored by the null check in
		// onEvent.
		this.readerConnectionListener = null;
		broadcaster.unregister(this, ConnectionEvent.class);
	}

}
