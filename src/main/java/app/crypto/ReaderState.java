package app.crypto;

/**
 * Holds a global initialized flag.
 */
public class ReaderState {
  public static boolean initialized = false;

  private ReaderState() {
  }

  /**
   * Marks as initialized.
   */
  public static void markInitialized() {
    initialized = true;
  }
}
