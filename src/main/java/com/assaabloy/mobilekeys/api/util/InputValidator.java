package com.assaabloy.mobilekeys.api.util;

/**
 * Checks and conversions of values handed to the API.
 */
public final class InputValidator {

    private InputValidator() {
    }

    /**
     * @throws IllegalArgumentException if the value is null
     */
    public static void validateNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    /**
     * @throws IllegalArgumentException if the collection is empty
     */
    public static void validateNotEmpty(java.util.Collection<?> value, String name) {
        if (value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    /**
     * @return the value's text, or null for a null value
     */
    public static String nullSafeToString(Object value) {
        return value == null ? null : value.toString();
    }
}
