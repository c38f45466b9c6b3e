/*
 * Extends KeyMaterial with reads and writes of a tag and an offset at a given position in a byte
 * array.
 */
package app.crypto;

public interface CipherEngine2 extends KeyMaterial {

    public short readTag(byte[] parts, short partsOff) throws StatusWordException;

    public short readOffset(byte[] parts, short partsOff) throws StatusWordException;

    public void writeTag(byte[] parts, short off, short tag) throws StatusWordException;

    public void writeOffset(byte[] parts, short off, short value) throws StatusWordException;

}
