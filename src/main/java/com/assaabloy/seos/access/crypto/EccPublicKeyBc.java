/*
 * Wraps a secp256r1 public point for SHA-256 ECDSA verification and exposes its affine coordinates
 * and its uncompressed encoding. The point comes either from an encoded byte array decoded on the
 * curve or from Bouncy Castle parameters passed in by package code such as key-pair generation.
 */
package com.assaabloy.seos.access.crypto;

import app.crypto.MacUtils;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;

public class EccPublicKeyBc implements EccPublicKey {

    private final ECPublicKeyParameters publicKey;

    public EccPublicKeyBc(byte[] encodedKey) {
        publicKey = composeEccPublicKey(encodedKey);
    }

    EccPublicKeyBc(ECPublicKeyParameters publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public void verify(byte[] data, EcdsaSignature signature) throws InvalidSignatureException {
        final DSADigestSigner digestSigner = new DSADigestSigner(new ECDSASigner(), new SHA256Digest());
        digestSigner.init(false, publicKey);
        digestSigner.update(data, 0, data.length);
        final boolean verifySignature = digestSigner.verifySignature(signature.encodeAsn1());
        if (!verifySignature) {
            throw new InvalidSignatureException("Failed to verify ECDSA signature");
        }
    }

    @Override
    public byte[] getX() {
        return MacUtils.toFixedBytes(publicKey.getQ().getAffineXCoord().toBigInteger());
    }

    @Override
    public byte[] getY() {
        return MacUtils.toFixedBytes(publicKey.getQ().getAffineYCoord().toBigInteger());
    }

    @Override
    public byte[] uncompressedPoint() {
        // Builds the uncompressed point encoding: the 0x04 prefix, then X, then Y.
        return new FluentOutputStream().write(HexUtils.toBytes("04")).write(getX()).write(getY()).toByteArray();
    }

    private static ECPublicKeyParameters composeEccPublicKey(final byte[] publicKey) {
        final X9ECParameters x9ECparams = SECNamedCurves.getByName("secp256r1");
        final ECDomainParameters ecDomainParameters = new ECDomainParameters(x9ECparams.getCurve(), x9ECparams.getG(), x9ECparams.getN());
        // decodePoint throws on bytes that do not decode to a point on secp256r1, so a bad
        // encoding fails in the constructor.
        return new ECPublicKeyParameters(ecDomainParameters.getCurve().decodePoint(publicKey), new ECDomainParameters(ecDomainParameters.getCurve(), ecDomainParameters.getG(), ecDomainParameters.getN()));
    }
}
