/*
 * Immutable pair of a value and a long timestamp, both fixed at construction; the caller chooses
 * the timestamp's unit and clock.
 */
package app.crypto;

public final class TimedValue<T> {
    private final T value;
    private final long timestamp;

    public TimedValue(T value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public T getValue() {
        return this.value;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
