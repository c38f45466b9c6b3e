package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EccPublicKey;
import com.assaabloy.seos.access.crypto.EcdsaSignature;
import com.assaabloy.seos.access.crypto.InvalidSignatureException;
import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.Arrays;

/**
 * Certificate of an AKE key: a list of TLV objects holding the public point (tag 86),
 * ended by the raw ECDSA signature (tag 5F37) over all the bytes before it.
 */
public final class AkeCertificate {

    static final SeosTag PUBLIC_POINT_TAG = new SeosTag(0x86);
    static final SeosTag SIGNATURE_TAG = new SeosTag(0x5F37);

    private final byte[] encoded;
    private final byte[] publicPoint;
    private final byte[] signedData;
    private final byte[] signature;

    private AkeCertificate(byte[] encoded, byte[] publicPoint, byte[] signedData, byte[] signature) {
        this.encoded = encoded;
        this.publicPoint = publicPoint;
        this.signedData = signedData;
        this.signature = signature;
    }

    /**
     * Parses a certificate without verifying its signature.
     */
    public static AkeCertificate parse(byte[] encoded) {
        byte[] publicPoint = null;
        byte[] signature = null;
        int signedLength = encoded.length;
        try {
            SeosInputStream stream = new SeosInputStream(encoded);
            int offset = 0;
            for (SeosObject object = stream.readRawObject(); object != null; object = stream.readRawObject()) {
                if (object.seosTag().equals(PUBLIC_POINT_TAG)) {
                    publicPoint = object.seosData();
                } else if (object.seosTag().equals(SIGNATURE_TAG)) {
                    signature = object.seosData();
                    signedLength = offset;
                }
                offset += encodedLength(object);
            }
        } catch (IOException e) {
            throw new SeosException("Failed to parse AKE certificate", e);
        }
        if (publicPoint == null) {
            throw new SeosException("AKE certificate has no public key");
        }
        return new AkeCertificate(ArrayUtils.copy(encoded), publicPoint,
                Arrays.copyOf(encoded, signedLength), signature);
    }

    /**
     * Parses a certificate and verifies its signature with the root key.
     */
    public static AkeCertificate parse(byte[] encoded, EccPublicKey rootKey) throws InvalidSignatureException {
        AkeCertificate certificate = parse(encoded);
        if (certificate.signature == null) {
            throw new InvalidSignatureException("AKE certificate is not signed");
        }
        rootKey.verify(certificate.signedData, EcdsaSignature.decodeRaw(certificate.signature));
        return certificate;
    }

    private static int encodedLength(SeosObject object) {
        int length = object.seosData().length;
        int lengthBytes = length < 0x80 ? 1 : length <= 0xFF ? 2 : 3;
        return object.seosTag().toBytes().length + lengthBytes + length;
    }

    public byte[] encoded() {
        return ArrayUtils.copy(encoded);
    }

    /**
     * @return the uncompressed public point of the certified key.
     */
    public byte[] publicPoint() {
        return ArrayUtils.copy(publicPoint);
    }
}
