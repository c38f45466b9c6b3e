package app.crypto;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

/**
 * Posted on the event bus when a BLE connection to a reader opens, closes or fails.
 */
public class ConnectionEvent {

    public enum EventType {
        CONNECTION_OPENED,
        CONNECTION_CLOSED,
        CONNECTION_FAILED
    }

    private final EventType eventType;
    private final Reader reader;
    private final OpeningType openingType;
    private final OpeningResult status;
    private final OpeningStatus error;

    private ConnectionEvent(EventType eventType, Reader reader, OpeningType openingType, OpeningResult status, OpeningStatus error) {
        this.eventType = eventType;
        this.reader = reader;
        this.openingType = openingType;
        this.status = status;
        this.error = error;
    }

    public static ConnectionEvent opened(Reader reader, OpeningType openingType) {
        return new ConnectionEvent(EventType.CONNECTION_OPENED, reader, openingType, null, null);
    }

    public static ConnectionEvent closed(Reader reader, OpeningResult result) {
        return new ConnectionEvent(EventType.CONNECTION_CLOSED, reader, result.getOpeningType(), result, null);
    }

    public static ConnectionEvent failed(Reader reader, OpeningType openingType, OpeningStatus error) {
        return new ConnectionEvent(EventType.CONNECTION_FAILED, reader, openingType, null, error);
    }

    public EventType getEventType() {
        return eventType;
    }

    public Reader getReader() {
        return reader;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }

    public OpeningResult getStatus() {
        return status;
    }

    public OpeningStatus getError() {
        return error;
    }
}
