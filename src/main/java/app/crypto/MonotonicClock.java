package app.crypto;

/**
 * Monotonic clock in milliseconds, based on System.nanoTime().
 */
public final class MonotonicClock {


  public static final long nowMillis() {
    return System.nanoTime() / 1_000_000L;
  }

}
