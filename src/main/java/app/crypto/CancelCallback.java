package app.crypto;

/**
 * Told when an opening is not dispatched at all.
 */
public interface CancelCallback {
    void run();
}
