package com.assaabloy.mobilekeys.api.ble;

/**
 * Posted when a reader appears, changes or disappears during scanning.
 */
public class ReaderVisibilityEvent {

    public enum EventType {
        READER_APPEARED,
        READER_UPDATED,
        READER_DISAPPEARED
    }

    private final EventType eventType;
    private final Reader reader;

    private ReaderVisibilityEvent(EventType eventType, Reader reader) {
        this.eventType = eventType;
        this.reader = reader;
    }

    public static ReaderVisibilityEvent readerAppeared(Reader reader) {
        return new ReaderVisibilityEvent(EventType.READER_APPEARED, reader);
    }

    public static ReaderVisibilityEvent readerUpdated(Reader reader) {
        return new ReaderVisibilityEvent(EventType.READER_UPDATED, reader);
    }

    public static ReaderVisibilityEvent readerDisappeared(Reader reader) {
        return new ReaderVisibilityEvent(EventType.READER_DISAPPEARED, reader);
    }

    public EventType getEventType() {
        return eventType;
    }

    public Reader getReader() {
        return reader;
    }
}
