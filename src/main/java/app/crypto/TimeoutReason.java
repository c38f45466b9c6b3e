package app.crypto;

/**
 * The timers that can end a BLE session with a reader.
 */
public enum TimeoutReason {
    APDU_TIMEOUT("apdu"),
    APDU_FRAGMENT_TIMEOUT("apdu fragment"),
    CONNECTION_TIMEOUT("connection"),
    DISCONNECTION_TIMEOUT("disconnection");

    public final String label;

    TimeoutReason(String label) {
        this.label = label;
    }
}
