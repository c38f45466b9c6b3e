/*
 * Checked exception carrying a message and optional cause; ReadbackHandler.performReadback
 * declares it.
 */
package app.crypto;

public class SeosException2 extends Exception {

  public SeosException2(String message) {
    super(message);
  }

  public SeosException2(String message, Throwable cause) {
    super(message, cause);
  }

}
