/*
 * Single-method contract that maps one byte array to another.
 */
package app.crypto;

public interface CryptoTransform {
    byte[] transform(byte[] in);
}
