/*
 * Contract for reporting pending work, taking a state-change callback and resetting.
 */
package app.crypto;

public interface StateListener {
    boolean hasPending();
    void onStateChanged(Callback action);
    void reset();
}
