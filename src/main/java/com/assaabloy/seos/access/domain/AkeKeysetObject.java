/*
 * Represents an authentication keyset that holds an elliptic-curve private key, an AKE certificate
 * and an IFD root public key. seosData encodes the keyset flags followed by one A0 structure. That
 * structure nests three tag-length-value items in a fixed order: private key (80), certificate
 * (A1) and root public key as an uncompressed point (82). The nested Parser undoes this layout by
 * skipping the flag bytes, opening the A0 structure and reading the three items back by position.
 * It accepts only keyset tags whose flags report the AKE authentication key type.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EccPrivateKeyBc;
import com.assaabloy.seos.access.crypto.EccPublicKey;
import com.assaabloy.seos.access.crypto.EccPublicKeyBc;
import com.assaabloy.seos.access.internal.util.DataValidator;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.Arrays;

/**
 * AKE keyset.
 */
public class AkeKeysetObject extends KeysetObject<AuthenticationKeysetFlags> {

    // 82 - IFD root public key (uncompressed point)
    public static final byte[] PUBLIC_KEY_TAG = HexUtils.toBytes("82");

    // A1 - AKE certificate
    public static final byte[] CERTIFICATE_TAG = HexUtils.toBytes("A1");

    // 80 - Elliptic curve private key
    public static final byte[] PRIVATE_KEY_TAG = HexUtils.toBytes("80");

    // A0 - Tag for the AKE structure that gets placed in the ADF
    public static final byte[] AKE_STRUCTURE_TAG = HexUtils.toBytes("A0");

    private final EccPrivateKey privateKey;
    private final AkeCertificate certificate;
    private final EccPublicKey ifdRootKey;

    public AkeKeysetObject(KeyNumber keyNumber,
                           AuthenticationKeysetFlags flags,
                           EccPrivateKey privateKeyFlags,
                           AkeCertificate certificate,
                           EccPublicKey ifdRootKey) {
        // The three key parts are checked for null after the flags are passed up, so a missing
        // part fails construction.
        super(keyNumber, flags);
        DataValidator.notNull(privateKeyFlags, "privateKeyFlags");
        DataValidator.notNull(certificate, "certificate");
        DataValidator.notNull(ifdRootKey, "ifdRootKey");

        this.privateKey = privateKeyFlags;
        this.certificate = certificate;
        this.ifdRootKey = ifdRootKey;
    }

    @Override
    public byte[] seosData() {
        byte[] encodedPrivateKey = privateKey.getBytes();
        byte[] encodedCertificate = certificate.encoded();
        byte[] encodedIfdRootKey = ifdRootKey.uncompressedPoint();

        // Inner content is the three items, each written as tag, length, bytes, in the same order
        // the parser later reads them.
        byte[] akeStructure = new FluentOutputStream()
                .write(PRIVATE_KEY_TAG)
                .writeLength(encodedPrivateKey.length)
                .write(encodedPrivateKey)
                .write(CERTIFICATE_TAG)
                .writeLength(encodedCertificate.length)
                .write(encodedCertificate)
                .write(PUBLIC_KEY_TAG)
                .writeLength(encodedIfdRootKey.length)
                .write(encodedIfdRootKey)
                .toByteArray();

        // Output is the encoded flags first, then the A0 tag, the inner length and the inner
        // content. The flags carry no tag of their own, so the parser must know their size to skip
        // them.
        return new FluentOutputStream()
                .write(getKeyFlags().encode())
                .write(new FluentOutputStream()
                        .write(AKE_STRUCTURE_TAG)
                        .writeLength(akeStructure.length)
                        .write(akeStructure)
                        .toByteArray()
                )
                .toByteArray();
    }

    EccPrivateKey privateKey() {
        return privateKey;
    }

    AkeCertificate certificate() {
        return certificate;
    }

    EccPublicKey ifdRootKey() {
        return ifdRootKey;
    }

    static class Parser implements Parsable<AkeKeysetObject> {

        @Override
        public AkeKeysetObject parse(SeosTag tag, SeosTag efId, byte[] contents) {
            KeyNumber keyNumber = KeyNumber.fromSeosTag(tag);
            AuthenticationKeysetFlags flags = AuthenticationKeysetFlags.fromKeysetData(contents);

            try {
                // Starts reading right after the flag bytes, whose count comes from
                // flags.getFlagSize().
                SeosInputStream stream = new SeosInputStream(Arrays.copyOfRange(
                        contents,
                        flags.getFlagSize(),
                        contents.length));

                SeosObject akeStructures = stream.readObject();
                // Opens a new stream over the A0 structure's content so the three items inside can
                // be read.
                stream = new SeosInputStream(akeStructures.seosData());

                // Items are taken by position, not by tag: private key, then certificate, then
                // public key. A structure in another order would put the wrong bytes into each
                // constructor.
                SeosObject ecPrivateKey = stream.readObject();
                SeosObject ecPrivateCertificate = stream.readObject();
                SeosObject ecPublicKey = stream.readObject();

                return new AkeKeysetObject(
                        keyNumber,
                        flags,
                        new EccPrivateKeyBc(ecPrivateKey.seosData()),
                        AkeCertificate.parse(ecPrivateCertificate.seosData()),
                        new EccPublicKeyBc(ecPublicKey.seosData()));
            } catch (IOException e) {
                // Any read failure in the nested structure surfaces as SeosException.
                throw new SeosException("Failed to parse AKE keyset object");
            }
        }

        @Override
        public boolean canParse(SeosTag tag, SeosTag efId, byte[] contents) {
            // AuthenticationKeysetFlags also covers the plain authentication key type, and this
            // check lets only the AKE variant through.
            return KeyNumber.isKeysetTag(tag) && KeysetFlags.getKeyType(contents) == KeysetFlags.KeyType.AUTHENTICATION_KEY_AKE;
        }
    }

}
