/*
 * An event of type UNKNOWN_SETUP_RESULT that carries no other data.
 */
package app.crypto;

public final class UnknownSetupResult extends BaseEvent {
    public UnknownSetupResult() {
        super(ApduMessage.EventType.UNKNOWN_SETUP_RESULT);
    }
}
