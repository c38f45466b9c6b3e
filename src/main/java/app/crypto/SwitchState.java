/*
 * An OutcomeResult whose execute does nothing and whose readiness is the flag fixed at
 * construction.
 */
package app.crypto;

public class SwitchState implements OutcomeResult {
    private final boolean enabled;

    public SwitchState(boolean enabled1) {
        enabled = enabled1;
    }

    @Override
    public void execute() {

    }

    @Override
    public boolean isReady() {
        return enabled;
    }
}
