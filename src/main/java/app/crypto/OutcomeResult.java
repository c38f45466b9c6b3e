/*
 * Executable unit with a readiness check; TaskRunnable runs its execute method.
 */
package app.crypto;

public interface OutcomeResult {
    void execute();
    boolean isReady();
}
