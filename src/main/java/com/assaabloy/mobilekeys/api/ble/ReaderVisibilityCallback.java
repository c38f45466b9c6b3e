/*
 * Relays reader visibility events from the shared CardState broadcaster to one
 * ReaderVisibilityListener. registerReceiver stores the listener and subscribes to
 * ReaderVisibilityEvent, and unregisterReceiver clears it and unsubscribes. onEvent passes the
 * event's reader to the appeared, updated or disappeared callback.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.crypto.CardState;

import com.assaabloy.mobilekeys.api.EventReceiver;

/**
 * A {@link ReaderVisibilityListener} receiver that can be registered/unregistered
 */
public class ReaderVisibilityCallback implements EventReceiver {

	private final CardState broadcaster;
	private ReaderVisibilityListener readerVisibilityListener;


	public ReaderVisibilityCallback(Context context) {
		this.broadcaster = CardState.getInstance(context.getApplicationContext());
	}


	@Override
	public void onEvent(Object event) {
		// Events received with no listener set are dropped. The cast relies on registration for
		// ReaderVisibilityEvent only.
		if (readerVisibilityListener != null) {
			ReaderVisibilityEvent visibilityEvent = (ReaderVisibilityEvent) event;
			// Any other event type calls no listener method.
			switch (visibilityEvent.getEventType()) {
				case READER_APPEARED:
					readerVisibilityListener.onReaderAppeared(visibilityEvent.getReader());
					break;
				case READER_UPDATED:
					readerVisibilityListener.onReaderUpdated(visibilityEvent.getReader());
					break;
				case READER_DISAPPEARED:
					readerVisibilityListener.onReaderDisappeared(visibilityEvent.getReader());
					break;
			}
		}
	}

	public void registerReceiver(ReaderVisibilityListener readerVisibilityListener) {
		// Storing the listener before subscribing means an event delivered right after
		// registration already finds it.
		this.readerVisibilityListener = readerVisibilityListener;
		// Registers to receive bluetooth scan events
		broadcaster.register(this, ReaderVisibilityEvent.class);
	}

	public void unregisterReceiver() {
		// Events still delivered after this point are dropped by the null check in onEvent.
		this.readerVisibilityListener = null;
		broadcaster.unregister(this, ReaderVisibilityEvent.class);
	}

}
