/*
 * Declares one reset operation for implementing types to provide.
 */
package app.crypto;

public interface Resettable {
    void reset();
}
