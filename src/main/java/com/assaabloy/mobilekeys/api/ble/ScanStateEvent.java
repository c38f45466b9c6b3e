package com.assaabloy.mobilekeys.api.ble;

/**
 * Posted when BLE scanning starts or stops.
 */
public class ScanStateEvent {

    public enum EventType {
        SCANNING_STARTED,
        SCANNING_STOPPED
    }

    private final EventType eventType;

    private ScanStateEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public static ScanStateEvent scanningStarted() {
        return new ScanStateEvent(EventType.SCANNING_STARTED);
    }

    public static ScanStateEvent scanningStopped() {
        return new ScanStateEvent(EventType.SCANNING_STOPPED);
    }

    public EventType getEventType() {
        return eventType;
    }
}
