package app.crypto;

/**
 * Listens to the openings run over a GATT connection; its result tells whether the device may open in BLE mode.
 */
public interface OpeningListener {

    enum Result {
        GRANTED,
        DENIED
    }
}
