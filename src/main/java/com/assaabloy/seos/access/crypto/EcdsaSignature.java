/*
 * Holds an ECDSA signature as its two integers r and s and converts between them and two byte
 * forms. One form is a DER SEQUENCE of two INTEGERs, as Bouncy Castle signers produce and consume.
 * The other is a raw concatenation of r and s. Both fields are final, so an instance does not
 * change after construction.
 */
package com.assaabloy.seos.access.crypto;

import app.crypto.MacUtils;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class EcdsaSignature {

    /**
     * Length in bytes of r at the start of a raw signature; decodeRaw treats whatever follows as
     * s.
     */
    private static final int COORDINATE_LENGTH = 32;

    private final BigInteger r;
    private final BigInteger s;

    EcdsaSignature(BigInteger r, BigInteger s) {
        this.r = r;
        this.s = s;
    }

    public BigInteger getR() {
        return r;
    }

    public BigInteger getS() {
        return s;
    }

    public static EcdsaSignature decodeAsn1(final byte[] signature) {
        ASN1InputStream asn1InputStream = null;
        try {
            asn1InputStream = new ASN1InputStream(signature);
            // Only an IOException from reading is wrapped in SeosException. Input that is not a
            // SEQUENCE of two INTEGERs fails in the getInstance calls or in getObjectAt instead.
            final ASN1Sequence readObject = ASN1Sequence.getInstance(asn1InputStream.readObject());
            final ASN1Integer r = ASN1Integer.getInstance(readObject.getObjectAt(0));
            final ASN1Integer s = ASN1Integer.getInstance(readObject.getObjectAt(1));
            return new EcdsaSignature(r.getValue(), s.getValue());
        } catch (IOException e) {
            throw new SeosException("Failed to decode ECDSA ASN.1", e);
        } finally {
            if (asn1InputStream != null) {
                try {
                    asn1InputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    public byte[] encodeAsn1() {
        try {
            final ASN1EncodableVector vector = new ASN1EncodableVector();
            vector.add(new ASN1Integer(r));
            vector.add(new ASN1Integer(s));
            final DERSequence sequence = new DERSequence(vector);
            return sequence.getEncoded();
        } catch (IOException e) {
            throw new SeosException("Failed to encode ECDSA ASN.1", e);
        }
    }

    public static EcdsaSignature decodeRaw(final byte[] signature) {
        // For a 64-byte input, bytes 0 to 31 become r and bytes 32 to 63 become s, both read as
        // unsigned. An input shorter than 32 bytes makes copyOfRange throw, and an input of
        // exactly 32 bytes gives s = 0.
        final BigInteger r = new BigInteger(1, Arrays.copyOf(signature, COORDINATE_LENGTH));
        final BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, COORDINATE_LENGTH, signature.length));
        return new EcdsaSignature(r, s);
    }

    public byte[] encodeRaw() {
        // MacUtils.toFixedBytes turns r and s into bytes, which are written back to back in the
        // layout decodeRaw reads.
        return new FluentOutputStream()
            .write(MacUtils.toFixedBytes(r))
            .write(MacUtils.toFixedBytes(s))
            .toByteArray();
    }
}
