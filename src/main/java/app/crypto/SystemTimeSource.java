package app.crypto;

/**
 * Clock backed by MonotonicClock.
 */
public final class SystemTimeSource implements Clock {

  @Override
  public long currentMillis() {
    return MonotonicClock.nowMillis();
  }

}
