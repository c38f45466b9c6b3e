package com.assaabloy.mobilekeys.api.ble;

/**
 * The outcome of an opening attempt.
 */
public enum OpeningStatus {
    /**
     * The reader accepted the credential.
     */
    SUCCESS,
    /**
     * The reader rejected the credential.
     */
    REJECTED,
    /**
     * The reader refused due to anti passback.
     */
    READER_ANTI_PASSBACK,
    /**
     * The reader reported a failure.
     */
    READER_FAILURE,
    /**
     * The opening did not finish in time.
     */
    TIMED_OUT,
    /**
     * Another opening was in progress.
     */
    BUSY,
    /**
     * The Bluetooth communication with the reader failed.
     */
    BLUETOOTH_COMMUNICATION_FAILED
}
