/*
 * A BaseEvent created with the ApduMessage DEFAULT event type.
 */
package app.crypto;

public final class DefaultProtocol extends BaseEvent {
  public DefaultProtocol() {
    super(ApduMessage.EventType.DEFAULT);
  }
}
