package com.assaabloy.mobilekeys.api;

/**
 * A {@link MobileKeysCallback} that is also told of each step of the operation, on the main thread.
 */
public interface MobileKeysProgressCallback extends MobileKeysCallback {

    void handleMobileKeysTransactionProgress(ProgressEvent progressEvent);
}
