package com.assaabloy.mobilekeys.api;

/**
 * Receives the outcome of an asynchronous {@link MobileKeys} operation, on the main thread.
 */
public interface MobileKeysCallback {

    void handleMobileKeysTransactionCompleted();

    void handleMobileKeysTransactionFailed(MobileKeysException mobileKeysException);
}
