package com.assaabloy.mobilekeys.api;

/**
 * Parameters of the SDK's event reporting.
 */
public interface EventParameters {

    /**
     * @return a value the application adds to every event, or null for none
     */
    Integer customEventValue();
}
