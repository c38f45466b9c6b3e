/*
 * Stores a key length and key type and returns them as state and flags.
 */
package app.crypto;

public abstract class BaseCipherSpec implements KeyMaterial {

    public short keyLength;

    public byte keyType;

    @Override
    public short getState() {
        return keyLength;
    }

    @Override
    public byte getFlags() {
        return keyType;
    }
}
