package app.crypto;

/**
 * What came of handing a scanned reader to the opening triggers.
 */
public enum ScanOutcome {
    NOT_HANDLED,
    PENDING,
    OPENED,
    FAILED,
    NETWORK,
    READER,
    BUSY;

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
