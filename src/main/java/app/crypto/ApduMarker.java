/*
 * Empty marker interface; implementing it adds no methods or behavior.
 */
package app.crypto;

public interface ApduMarker {
}
