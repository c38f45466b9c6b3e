package com.assaabloy.mobilekeys.api;

/**
 * A step of a running {@link MobileKeys} operation.
 */
public class ProgressEvent {

    private final ProgressType progressType;

    public ProgressEvent(ProgressType progressType) {
        this.progressType = progressType;
    }

    public ProgressType getProgressType() {
        return progressType;
    }
}
