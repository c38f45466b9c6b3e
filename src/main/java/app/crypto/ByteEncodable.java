/*
 * Declares the contract for any value that can produce its own byte form.
 */
package app.crypto;

public interface ByteEncodable {

  byte[] toBytes();
}
