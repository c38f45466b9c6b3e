/*
 * Guard methods that check arguments and throw IllegalArgumentException when a check fails, with a
 * message built from the name the caller passes in. They return nothing on success, so callers run
 * them as preconditions before doing any work. The string and byte-array length checks reject null
 * first. The prefix, suffix and collection checks assume their inputs are not null.
 */
package com.assaabloy.seos.access.internal.util;

import java.util.Collection;
import java.util.Map;

public final class DataValidator {

    private DataValidator() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new IllegalArgumentException(name + " is required");
        }
    }

    public static void isNull(Object arg, String name) {
        if (arg != null) {
            throw new IllegalArgumentException(name + " must not be set");
        }
    }

    public static void notEmpty(String arg, String name) {
        if (arg == null || arg.isEmpty()) {
            throw new IllegalArgumentException(name + " is empty");
        }
    }

    public static void validateLength(String arg, int min, int max, String name) {
        // The emptiness check runs first, so null or empty fails with "is empty" before the range
        // test. Both bounds are inclusive: min 1 and max 8 accept lengths 1 through 8.
        notEmpty(arg, name);
        if (arg.length() > max || arg.length() < min) {
            throw new IllegalArgumentException(name + " must be between " + min + " and " + max + " characters");
        }
    }

    public static void length(byte[] arg, int shouldBeLength, String name) {
        notNull(arg, name);
        if (arg.length != shouldBeLength) {
            throw new IllegalArgumentException(name + " must be " + shouldBeLength + " bytes");
        }
    }

    public static void length(byte[] arg, int min, int max, String name) {
        notNull(arg, name);
        // Both bounds are inclusive here, as in the string version.
        if (arg.length > max || arg.length < min) {
            throw new IllegalArgumentException(name + " must be between " + min + " and " + max + " bytes");
        }
    }

    public static void notEmpty(byte[] arg, String name) {
        notNull(arg, name);
        if (arg.length == 0) {
            throw new IllegalArgumentException(name + " is empty");
        }
    }

    public static void endsWith(byte[] arg, byte[] postfix, String name) {
        // Compares from the last byte backwards, with i counting positions from the end. An empty
        // postfix always passes. An arg shorter than the postfix raises
        // ArrayIndexOutOfBoundsException rather than IllegalArgumentException.
        for (int i = 1; i <= postfix.length; i++) {
            if (arg[arg.length - i] != postfix[postfix.length - i]) {
                throw new IllegalArgumentException(name + " data invalid");
            }
        }
    }

    public static void startsWith(byte[] arg, byte[] prefix, String name) {
        // Compares the first prefix.length bytes. As with endsWith, a too-short arg raises
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < prefix.length; i++) {
            if (arg[i] != prefix[i]) {
                throw new IllegalArgumentException(name + " data invalid");
            }
        }
    }

    public static <T> void inCollection(T arg, Collection<T> validValues, String name) {
        // Membership follows the collection's own contains, so equality is decided by equals or by
        // that collection's rules. The message lists every valid value.
        if (!validValues.contains(arg)) {
            throw new IllegalArgumentException(name + " is invalid. Valid values are " + validValues.toString());
        }
    }

    public static <T> void elementsInCollection(Collection<T> arg, Collection<T> validValues, String name) {
        // Stops at the first element that is not found. An empty arg passes.
        for (T elem : arg) {
            inCollection(elem, validValues, name);
        }
    }

    public static void ofEqualSize(Collection<?> arg, Collection<?> otherArg, String name, String otherName) {
        // A null on either side skips the check, so sizes are compared only when both collections
        // are present.
        if (arg != null && otherArg != null && arg.size() != otherArg.size()) {
            throw new IllegalArgumentException(name + " must be of equal size as " + otherName + " (" + otherArg.size() + "), got value: " + arg.size());
        }
    }

    public static void between(int arg, int min, int max, String name) {
        if (arg < min || arg > max) {
            throw new IllegalArgumentException(name + " must be between " + min + " and " + max + ", got value: " + arg);
        }
    }

    public static void notNegative(long arg, String name) {
        // Zero passes. Only values below zero are rejected.
        if (arg < 0) {
            throw new IllegalArgumentException(name + " must be a positive number");
        }
    }

    public static void containsAll(Collection<?> whole, Collection<?> parts, String name) {
        // Reports only the first missing part. An empty parts collection passes.
        for (Object part : parts) {
            contains(whole, part, name);
        }
    }

    public static void contains(Collection<?> whole, Object part, String name) {
        if (!whole.contains(part)) {
            throw new IllegalArgumentException(name + " is missing required value " + part);
        }
    }

    public static <T> void containsKey(Map<T, ?> whole, T part, String name, String partName) {
        // The message uses partName, not the key value itself.
        if (!whole.containsKey(part)) {
            throw new IllegalArgumentException(name + " is missing required value " + partName);
        }
    }
}
