package app.crypto;

import kotlin.TuplesKt;

/**
 * An event of the SDK's own state: the SDK busy or free, or the data store failing to encrypt or decrypt.
 */
public final class DataEvent extends BaseEvent {

    /**
     * The data store's failures.
     */
    public enum Type {
        DECRYPT_FAILED(EventType.DECRYPT_FAILED),
        ENCRYPT_FAILED(EventType.ENCRYPT_FAILED);

        private final EventType eventType;

        Type(EventType eventType) {
            this.eventType = eventType;
        }
    }

    public DataEvent(Type type) {
        super(type.eventType);
    }

    public DataEvent(EventType type, boolean value) {
        super(type, TuplesKt.to("value", value));
    }
}
