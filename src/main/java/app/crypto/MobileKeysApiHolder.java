package app.crypto;

/**
 * Gives the reader connections (BLE, HCE) the lease that lets only one of them talk to a reader at a time.
 */
public interface MobileKeysApiHolder {
    TimedLease getJobRunner();
}
