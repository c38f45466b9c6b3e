package app.crypto;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

/**
 * Factory for creating SEOS secure element connections.
 */
public final class SeosConnectionFactory {

  private SeosConnectionFactory() {

  }

  /**
   * Creates a new secure element connection.
   */
  public static SecureElementConnection openConnection() {
    SeosAppletSession applet = new SeosAppletSession(new ApduExecutor(), new NonceProvider());
    ResponseHolder dispatcher = new ResponseHolder();
    return new SeosSecureElementConnection(applet, dispatcher);
  }

  /**
   * Creates a new secure element connection; the argument is not used.
   */
  public static SecureElementConnection openConnectionFor(String deviceAddress) {
    SeosAppletSession applet = new SeosAppletSession(new ApduExecutor(), new NonceProvider());
    ResponseHolder dispatcher = new ResponseHolder();
    return new SeosSecureElementConnection(applet, dispatcher);
  }
}
