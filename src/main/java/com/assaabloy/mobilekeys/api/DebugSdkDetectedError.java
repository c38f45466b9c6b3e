package com.assaabloy.mobilekeys.api;

/**
 * Thrown when a debug build of the SDK is used in an application that is not debuggable.
 */
public class DebugSdkDetectedError extends Error {

    public DebugSdkDetectedError(String message) {
        super(message);
    }
}
