/*
 * Event contract exposing a type and two parameter maps, one of general objects and one of
 * numbers; EventType lists the possible kinds.
 */
package app.crypto;

import java.util.Map;

/**
 * An event reported to the ConnectionCallback: its type and its parameters.
 */
public interface ApduMessage {

    EventType getType();

    Map<String, Object> getParameters();

    Map<String, Number> getNumericParameters();

    enum EventType {
        DEFAULT,
        ERROR,
        PROGRESS,
        SUCCESS,
        STRING_LIST,
        UNKNOWN_SETUP_RESULT,
        WRITE_TIMING,
        PARAMS_REQUEST,
        INT_KEY_PAIR,
        ACTIVATED,
        DEACTIVATED,
        SDK_BUSY,
        API_ERROR,
        KEY_ERROR,
        DECRYPT_FAILED,
        ENCRYPT_FAILED,
        SETUP_COMPLETED,
        SETUP_FAILED,
        CDM_COMMAND,
        PERSONALIZE_COMMAND,
        AKE_COMMAND;

        /**
         * Uses the root locale, so the result does not depend on the device language;
         * SETUP_COMPLETED gives setup_completed.
         */
        public String getEventName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
