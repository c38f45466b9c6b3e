/*
 * Final class with no fields or methods.
 */
package app.crypto;

public final class Marker {
}
