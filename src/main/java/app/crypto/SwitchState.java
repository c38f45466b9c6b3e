package app.crypto;

public class SwitchState implements OutcomeResult {
    private final boolean enabled;

    public SwitchState(boolean enabled1) {
        enabled = enabled1;
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
