package app.crypto;

/**
 * Takes the value a {@link DelayedCallback} hands over when it fires.
 */
public interface CallbackTarget<T> {
    void deliver(T value);
}
