/*
 * Abstract key-agreement step with a factory; create always returns an EcdhAgreement built from
 * the kind byte, whatever its value. Subclasses report their kind, take a key through applyTo and
 * process a block into an output array.
 */
package app.crypto;

public abstract class ApduKind {
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    public static final byte KIND_THREE = 3;

    public abstract byte getKind();

    public abstract void applyTo(KeyMaterial key) throws StatusWordException;

    public abstract short processBlock(byte[] buffer, short offset, short length, byte[] output, short outOffset)
            throws StatusWordException;

    public static final ApduKind create(byte kind, boolean extended)
            throws StatusWordException {
        ApduKind instance = new EcdhAgreement(kind);

        return instance;
    }
}
