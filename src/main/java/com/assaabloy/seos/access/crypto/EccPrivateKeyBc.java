/*
 * Wraps a secp256r1 private scalar for SHA-256 ECDSA signing and for ECDH-based derivation of
 * AES-128 keys. deriveKeys first runs the ECDH agreement in calculateZ and hashes the shared
 * secret with SHA-256 into a 16-byte key-derivation key. It then derives one key per requested ID
 * with deriveNIST_800_108. The scalar is set once in a constructor and read by every operation.
 */
package com.assaabloy.seos.access.crypto;

import app.crypto.MacUtils;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;

public class EccPrivateKeyBc implements EccPrivateKey {

    /**
     * LABEL, the key ID, SEPARATOR and KEY_LENGTH_IN_BITS together form 15 bytes of derivation
     * input. 0x0080 is 128, the AES-128 key length in bits.
     */
    private static final byte[] LABEL = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    private static final byte[] KEY_LENGTH_IN_BITS = { 0x00, (byte) 0x80 };
    private static final byte SEPARATOR = 0;

    private static final byte[] DIGEST_CONSTANT = HexUtils.toBytes("00000001");

    private final ECPrivateKeyParameters privateKey;

    EccPrivateKeyBc(ECPrivateKeyParameters privateKey) {
        this.privateKey = privateKey;
    }

    public EccPrivateKeyBc(byte[] privateKey) {
        this.privateKey = composeEccPrivateKey(privateKey);
    }

    @Override
    public EcdsaSignature sign(byte[] data) {
        // DSADigestSigner hashes the data with SHA-256 and passes the digest to ECDSA. The
        // per-signature nonce comes from the SecureRandom, so signing the same data twice gives
        // different signatures.
        final DSADigestSigner digestSigner = new DSADigestSigner(new ECDSASigner(), new SHA256Digest());
        digestSigner.init(true, new ParametersWithRandom(privateKey, new SecureRandom()));
        digestSigner.update(data, 0, data.length);
        final byte[] sign = digestSigner.generateSignature();
        // The signer emits a DER SEQUENCE of r and s, which is split back into the two integers.
        return EcdsaSignature.decodeAsn1(sign);
    }

    @Override
    public byte[] getBytes() {
        return MacUtils.toFixedBytes(privateKey.getD());
    }

    @Override
    public Map<Byte, SymmetricKey> deriveKeys(final byte[] otherSidePublicKey, final byte[] diversifyData, final byte... keyIds) {
        final byte[] z = calculateZ(otherSidePublicKey);

        final SHA256Digest digest = new SHA256Digest();
        digest.update(z, 0, z.length);
        // The key-derivation key is SHA-256 over z followed by the 4-byte constant 00000001. Only
        // the first 16 of the 32 digest bytes are kept, matching AES_128.keySize().
        digest.update(DIGEST_CONSTANT, 0, DIGEST_CONSTANT.length);

        final byte[] derivedKeyBytes = new byte[digest.getDigestSize()];
        digest.doFinal(derivedKeyBytes, 0);

        final SymmetricKeyBc ecdhKdfKey = new SymmetricKeyBc(EncryptionAlgorithm.AES_128, Arrays.copyOf(derivedKeyBytes, EncryptionAlgorithm.AES_128.keySize()));
        final Map<Byte, SymmetricKey> results = new HashMap<>();
        // Each key ID gets its own derivation input, and diversifyData is the shared context for
        // all of them. An empty keyIds array returns an empty map after the ECDH work is done. A
        // repeated ID keeps only one map entry.
        for (final byte keyId : keyIds) {
            final byte[] kdMaterial = new FluentOutputStream().write(LABEL).write(keyId).write(SEPARATOR).write(KEY_LENGTH_IN_BITS).toByteArray();
            final SymmetricKey derivedKey = ecdhKdfKey.deriveNIST_800_108(kdMaterial, 0x01, diversifyData);
            results.put(keyId, derivedKey);
        }
        return results;
    }

    private byte[] calculateZ(final byte[] otherSidePublicKey) {
        final X9ECParameters x9ECparams = SECNamedCurves.getByName("secp256r1");
        final ECDomainParameters cparams = new ECDomainParameters(x9ECparams.getCurve(), x9ECparams.getG(), x9ECparams.getN());
        // decodePoint throws on bytes that do not decode to a point on secp256r1.
        final ECPublicKeyParameters epublicKey = new ECPublicKeyParameters(cparams.getCurve().decodePoint(otherSidePublicKey), new ECDomainParameters(cparams.getCurve(), cparams.getG(), cparams.getN()));
        final ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(privateKey);
        // The basic ECDH agreement returns the x-coordinate of the shared point as a BigInteger.
        // MacUtils.toFixedBytes turns it into bytes before hashing.
        return MacUtils.toFixedBytes(agreement.calculateAgreement(epublicKey));
    }

    private static ECPrivateKeyParameters composeEccPrivateKey(byte[] privateKey) {
        final X9ECParameters x9ECparams = SECNamedCurves.getByName("secp256r1");
        final ECDomainParameters ecDomainParameters = new ECDomainParameters(x9ECparams.getCurve(), x9ECparams.getG(), x9ECparams.getN());

        // A signum of 1 reads the bytes as an unsigned big-endian value, so a leading byte such as
        // 0x80 still gives a positive scalar. No range check against the order n is made here.
        final BigInteger d = new BigInteger(1, privateKey);
        return new ECPrivateKeyParameters(d, new ECDomainParameters(ecDomainParameters.getCurve(), ecDomainParameters.getG(), ecDomainParameters.getN()));
    }

}
