/*
 * Holds a secp256r1 key pair as an EccPublicKey and an EccPrivateKey. The pair is built either
 * from byte encodings supplied by the caller or from a newly generated Bouncy Castle key pair.
 * Both fields are set once in a constructor and the getters return them unchanged.
 */
package com.assaabloy.seos.access.crypto;

import java.security.SecureRandom;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

public class EccKeyPairBc extends EccKeyPairImpl {
    private final EccPublicKey publicKey;
    private final EccPrivateKey privateKey;

    /**
     * The public bytes must be a point encoding that the curve can decode, and the private bytes
     * are read as an unsigned big-endian scalar. This constructor does not check that the two
     * halves belong together.
     */
    public EccKeyPairBc(byte[] publicKey, byte[] privateKey) {
        this.publicKey = new EccPublicKeyBc(publicKey);
        this.privateKey = new EccPrivateKeyBc(privateKey);
    }

    /**
     * Generates a new random pair. The casts hold because an EC key generator produces EC public
     * and private parameter objects.
     */
    public EccKeyPairBc() {
        final AsymmetricCipherKeyPair asymmetricKeyPair = getAsymmetricKeyPair();
        publicKey = new EccPublicKeyBc(((ECPublicKeyParameters) asymmetricKeyPair.getPublic()));
        privateKey = new EccPrivateKeyBc(((ECPrivateKeyParameters) asymmetricKeyPair.getPrivate()));
    }

    @Override
    public EccPublicKey getPublicKey() {
        return publicKey;
    }

    @Override
    public EccPrivateKey getPrivateKey() {
        return privateKey;
    }

    private AsymmetricCipherKeyPair getAsymmetricKeyPair() {
        final X9ECParameters x9ECparams = SECNamedCurves.getByName("secp256r1");
        final ECDomainParameters ecDomainParameters = new ECDomainParameters(x9ECparams.getCurve(), x9ECparams.getG(), x9ECparams.getN());

        final ECKeyPairGenerator generator = new ECKeyPairGenerator();
        // The domain takes the curve, base point G and order n from the named curve, and a new
        // SecureRandom supplies the private scalar.
        final ECKeyGenerationParameters specificParameters = new ECKeyGenerationParameters(ecDomainParameters, new SecureRandom());
        generator.init(specificParameters);
        return generator.generateKeyPair();
    }
}
