/*
 * Event whose type is always the DEFAULT ApduMessage event type, fixed at construction.
 */
package app.crypto;

public final class DefaultSeosConfig extends BaseEvent {
    public DefaultSeosConfig() {
        super(ApduMessage.EventType.DEFAULT);
    }
}
