/*
 * Supplies the current time in milliseconds through a single-method functional interface.
 */
package app.crypto;

@FunctionalInterface
public interface Clock {
    long currentMillis();
}
