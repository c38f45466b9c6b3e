/*
 * Holds the parts of an elliptic curve domain: a, b, the encoded generator, the order, the
 * cofactor, and either a prime or the binary-field exponents k1 to k3. The parts come from Bouncy
 * Castle domain parameters or from the ApduIoHandler write methods, and the read methods return
 * them. Once complete, they rebuild an ECDomainParameters, which also feeds key generation.
 * Incomplete state falls back to a named SEC curve. Kinds 11 and 12 are prime-field curves and 9
 * and 10 binary-field curves, with 10 and 12 used for private keys.
 */
package app.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.math.ec.ECCurve;

/**
 * Holds elliptic curve domain parameters and builds
 * Bouncy Castle parameters from them.
 */
public abstract class EcKeyParamsFactory extends BaseCipherSpec implements ApduIoHandler {
    /**
     * Each KeyBuffer's initialized state feeds isComplete; the generator slot holds an encoded
     * point, not a number.
     */
    public KeyBuffer curveA = new KeyBuffer();
    public KeyBuffer curveB = new KeyBuffer();
    public KeyBuffer generator = new KeyBuffer();
    public KeyBuffer order = new KeyBuffer();
    public KeyBuffer prime = new KeyBuffer();
    public short cofactor;
    public short k1;
    public short k2;
    public short k3;
    /**
     * A separate flag is needed because 0 is itself a storable cofactor.
     */
    public boolean cofactorSet;

    public EcKeyParamsFactory(byte curveKind, short keySize) {
        // kind and fieldSize must be assigned before namedDomainParams reads them; an unsupported
        // pair throws status 1 from the constructor.
        this.keyLength = keySize;
        this.keyType = curveKind;
        loadDomainParameters(namedDomainParams(this.keyType, this.keyLength));
    }

    /**
     * Creates a new instance of the factory
     * from the domain parameters of the provided key.
     * @param parameters Key whose domain parameters are loaded.
     */
    public EcKeyParamsFactory(ECKeyParameters parameters) {
        boolean isPrivate = parameters.isPrivate();
        boolean isBinary = parameters.getParameters().getCurve() instanceof ECCurve.F2m;

        // Example: a private key on a binary curve yields 10, and a public key on a prime curve
        // yields 11.
        keyType = isPrivate
            ? isBinary ? (byte) 10 : (byte) 12
            : isBinary ? (byte) 9 : (byte) 11;
        keyLength = (short) parameters.getParameters().getCurve().getFieldSize();

        loadDomainParameters(parameters.getParameters());
    }

    /**
     * Reset state of key parameters.
     */
    @Override
    public void reset() {
        curveA.clear();
        curveB.clear();
        generator.clear();
        order.clear();
        prime.clear();
        cofactor = 0;
        cofactorSet = false;
        k1 = 0;
        k2 = 0;
        k3 = 0;
    }

    /**
     * Checks whether a, b, G, n and the cofactor are set, and
     * either the prime is set or the cofactor is non-zero.
     * @return Whether the curve parameters are complete.
     */
    public boolean isComplete() {
        return curveA.isInitialized()
            && curveB.isInitialized()
            && generator.isInitialized()
            && order.isInitialized()
            && cofactorSet
            && (prime.isInitialized() || cofactor != 0);
    }

    /** {@inheritDoc} */
    @Override
    public void writeData(byte[] buffer, short offset, short length) throws StatusWordException {
        // The write methods route by interface role, not by field name: writeData stores the
        // prime, writeBlock a, writeChunk b, writeFrame the generator and writeRecord the order.
        prime.copyIn(buffer, offset, length);
    }

    /** {@inheritDoc} */
    @Override
    public void writeShort(short constant) throws StatusWordException {
        // A single exponent is stored as k1 with k2 and k3 zero.
        writeThreeShorts(constant, (short) 0, (short) 0);
    }

    /** {@inheritDoc} */
    @Override
    public void writeThreeShorts(short first, short second, short third) throws StatusWordException {
        this.k1 = first;
        this.k2 = second;
        this.k3 = third;
    }

    /** {@inheritDoc} */
    @Override
    public void writeBlock(byte[] buffer, short offset, short length) throws StatusWordException {
        curveA.copyIn(buffer, offset, length);
    }

    /** {@inheritDoc} */
    @Override
    public void writeChunk(byte[] buffer, short offset, short length) throws StatusWordException {
        curveB.copyIn(buffer, offset, length);
    }

    /** {@inheritDoc} */
    @Override
    public void writeFrame(byte[] buffer, short offset, short length) throws StatusWordException {
        generator.copyIn(buffer, offset, length);
    }

    /** {@inheritDoc} */
    @Override
    public void writeRecord(byte[] buffer, short offset, short length) throws StatusWordException {
        order.copyIn(buffer, offset, length);
    }

    /** {@inheritDoc} */
    @Override
    public void writeFlag(short flag) {
        // Any value, including 0, counts as set.
        cofactor = flag;
        cofactorSet = true;
    }

    /** {@inheritDoc} */
    @Override
    public short readLength(byte[] output, short offset) throws StatusWordException {
        // The reads route differently from the writes: readLength returns the prime, readFrame a,
        // readBlock b, readChunk the generator and readRecord the order.
        return prime.copyTo(output, offset);
    }

    /** {@inheritDoc} */
    @Override
    public short readFrame(byte[] output, short offset) throws StatusWordException {
        return curveA.copyTo(output, offset);
    }

    /** {@inheritDoc} */
    @Override
    public short readBlock(byte[] output, short offset) throws StatusWordException {
        return curveB.copyTo(output, offset);
    }

    /** {@inheritDoc} */
    @Override
    public short readChunk(byte[] output, short offset) throws StatusWordException {
        return generator.copyTo(output, offset);
    }

    /** {@inheritDoc} */
    @Override
    public short readRecord(byte[] output, short offset) throws StatusWordException {
        return order.copyTo(output, offset);
    }

    /** {@inheritDoc} */
    @Override
    public short readStatus() throws StatusWordException {
        // An unset cofactor throws status 2 instead of returning 0, so callers cannot mistake it
        // for a stored zero.
        if (!cofactorSet) {
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        }

        return cofactor;
    }

    /**
     * If this factory instance had the properties of its parameters set previously, then this returns
     * a fully realised {@link ECDomainParameters} reflecting the current properties of this factory instance.
     * @return Reconstructed domain parameters for this factory.
     */
    public ECDomainParameters toDomainParameters() {
        if (!isComplete()) {
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        }

        ECCurve curve;

        // A stored prime always wins; only without one is a binary curve built from fieldSize as
        // its degree plus k1 to k3, which also uses the order and cofactor.
        if (prime.isInitialized()) {
            curve = new ECCurve.Fp(prime.getValue(), curveA.getValue(), curveB.getValue());
        } else {
            curve = new ECCurve.F2m(keyLength, k1, k2, k3,
                curveA.getValue(), curveB.getValue(),
                order.getValue(), BigInteger.valueOf(cofactor));
        }

        // The generator bytes are decoded as a point on the rebuilt curve, so they must match that
        // curve's encoding.
        return new ECDomainParameters(curve,
            curve.decodePoint(generator.getBytes((byte) 1)), order.getValue(),
            BigInteger.valueOf(cofactor));
    }

    public final void loadDomainParameters(ECDomainParameters parameters) {
        curveA.setValue(parameters.getCurve().getA().toBigInteger());
        curveB.setValue(parameters.getCurve().getB().toBigInteger());
        generator.setBytes(parameters.getG().getEncoded());
        order.setValue(parameters.getN());
        // shortValue keeps only the low 16 bits of the cofactor, and writeFlag marks it set.
        writeFlag(parameters.getH().shortValue());

        // Any curve that is not Fp is cast to F2m, so another curve type would throw
        // ClassCastException.
        if (parameters.getCurve() instanceof ECCurve.Fp) {
            ECCurve.Fp curve = (ECCurve.Fp) parameters.getCurve();
            prime.setValue(curve.getQ());
        } else {
            ECCurve.F2m curve = (ECCurve.F2m) parameters.getCurve();
            writeThreeShorts((short) curve.getK1(),
                (short) curve.getK2(),
                (short) curve.getK3());
        }
    }

    /**
     * <p>Obtain key generation parameters from the stored parameters when
     * they are complete, otherwise from the named curve for the kind and
     * field size of this factory.</p>
     * @param rng Secure random number generator to use for key
     *            generation.
     * @return Key generation parameters.
     */
    @Override
    public KeyGenerationParameters generateKeyParameters(SecureRandom rng) {
        // Complete stored parameters take precedence over the named curve for this kind and size.
        if (isComplete()) {
            return new ECKeyGenerationParameters(toDomainParameters(), rng);
        }

        return new ECKeyGenerationParameters(namedDomainParams(keyType, keyLength), rng);
    }

    /**
     * <p>Obtain key generation parameters for a named curve.</p>
     * @param keyKind Kind of key; 5 selects a prime field curve,
     *                any other value a binary field curve.
     * @param keySize Size of the field the key uses.
     * @param rng Secure random number generator to use for key
     *            generation.
     * @return Key generation parameters for setting up key generation.
     */
    public static KeyGenerationParameters generateKeyParams(byte keyKind, short keySize, SecureRandom rng) {
        // Kind 5 maps to kind 11 and any other value to kind 9; both pass the matching size check
        // in namedDomainParams.
        return new ECKeyGenerationParameters(namedDomainParams(
            (keyKind == 5)
                ? (byte) 11 : (byte) 9, keySize), rng);
    }

    /**
     * <p>Obtain a named set of curve parameters for a well-known
     * curve.</p>
     * @param curveType Kind of key; must match the field of the curve.
     * @param keySize The size of the field the curve is on; only
     *                sizes of well-known curves are accepted.
     * @return Named curve domain parameters.
     */
    public static ECDomainParameters namedDomainParams(byte curveType, short keySize) {
        String curveName = "";

        switch(keySize) {
            case 112:
            case 128:
            case 160:
            case 192:
            case 256:
                // The non-short-circuit & evaluates both comparisons; the call throws only when
                // the type is neither 12 nor 11. Example: size 256 with type 11 gives secp256r1.
                if ((curveType != 12) &
                    (curveType != 11)) {
                    StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
                }

                curveName = "secp" + keySize + "r1";
                break;
            case 113:
            case 131:
            case 163:
            case 193:
                // Example: size 163 with type 9 gives sect163r1, while type 11 with size 163
                // throws status 1.
                if ((curveType != 10) &
                    (curveType != 9)) {
                    StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
                }

                curveName = "sect" + keySize + "r1";
                break;
            default:
                StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
        }

        X9ECParameters curveParams = SECNamedCurves.getByName(curveName);
        // The seed is copied too, so the result matches the named curve's domain exactly.
        return new ECDomainParameters(curveParams.getCurve(), curveParams.getG(),
            curveParams.getN(), curveParams.getH(), curveParams.getSeed());
    }
}
