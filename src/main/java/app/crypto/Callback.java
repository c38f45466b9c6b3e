/*
 * Declares one no-argument method, onComplete, that returns nothing.
 */
package app.crypto;

public interface Callback {
    public void onComplete();
}
