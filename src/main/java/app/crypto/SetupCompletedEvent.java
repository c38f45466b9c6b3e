package app.crypto;

/**
 * An endpoint setup that completed.
 */
public final class SetupCompletedEvent extends BaseEvent {

    public SetupCompletedEvent() {
        super(ApduMessage.EventType.SETUP_COMPLETED);
    }
}
