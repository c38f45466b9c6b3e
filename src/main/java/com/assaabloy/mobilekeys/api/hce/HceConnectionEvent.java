/*
 * Immutable value carrying one HCE reader connection change; HceConnectionCallback switches on its
 * event type, reads the status only for CLOSED and the info only for INFO.
 */
package com.assaabloy.mobilekeys.api.hce;

import app.crypto.Marker;

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

public class HceConnectionEvent {
    private final ReaderConnectionEventType eventType;
    /**
     * Passed on to onHceSessionClosed; the callback ignores it for other event types.
     */
    private final int status;
    private final ReaderConnectionInfoType info;

    public HceConnectionEvent(Marker marker,
                              ReaderConnectionEventType eventType,
                              int status,
                              ReaderConnectionInfoType info) {
        this.eventType = eventType;
        this.status = status;
        this.info = info;
    }

    public ReaderConnectionEventType getEventType() {
        return eventType;
    }

    public int getStatus() {
        return status;
    }

    public ReaderConnectionInfoType getInfo() {
        return info;
    }
}
