package app.crypto;

/**
 * The key of the data store could not be used.
 */
public final class KeyErrorEvent extends BaseEvent {

    public KeyErrorEvent() {
        super(ApduMessage.EventType.KEY_ERROR);
    }
}
