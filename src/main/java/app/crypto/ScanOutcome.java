package app.crypto;

/**
 * What came of handing a scanned reader to the opening triggers.
 */
public enum ScanOutcome {
    NOT_HANDLED,
    PENDING,
    OPENED,
    FAILED;

    // The scan controller reads the mediator's outcomes under these names: BUSY is an opening left to BLE,
    // NETWORK one at the reader's network address only, READER one there that is tried over BLE if it fails.
    public static final ScanOutcome BUSY = PENDING;
    public static final ScanOutcome NETWORK = FAILED;
    public static final ScanOutcome READER = OPENED;

    /**
     * @return true if this outcome is one of the given ones.
     */
    public boolean isIn(ScanOutcome... outcomes) {
        for (ScanOutcome outcome : outcomes) {
            if (this == outcome) {
                return true;
            }
        }
        return false;
    }
}
