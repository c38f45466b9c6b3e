package com.assaabloy.mobilekeys.api.ble;

/**
 * Range based opening trigger for seamless opening. A reader counts as in range when it is in
 * seamless range but not in proximity range of a reader that supports proximity opening.
 */
public class SeamlessOpeningTrigger extends RangeBasedOpeningTrigger {

    private static final int TIMEOUT = 10 * 1000;

    public SeamlessOpeningTrigger() {
        super(TIMEOUT, OpeningType.SEAMLESS, true);
    }

    @Override
    protected boolean isInRange(Reader reader) {
        return !isInProximityRange(reader) && reader.isInSeamlessRange();
    }

    @Override
    void readerOutOfRange() {
        // NO OP
    }

    private boolean isInProximityRange(Reader reader) {
        return reader.supportsOpeningType(OpeningType.PROXIMITY) && reader.isInProximityRange();
    }
}
