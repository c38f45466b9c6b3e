/*
 * Provides ECDH key agreement on P-256, a SHA-256 concatenation KDF and AES-GCM encryption, built
 * on BouncyCastle. The methods fit in sequence: the secret from rawEcdh and the bytes from
 * otherInfo are the inputs of applyKdf, whose 32-byte key is what encrypt takes. No mutable state
 * is held, only constants.
 */
package com.assaabloy.seos.access.grapefruit;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.agreement.kdf.ConcatenationKDFGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.BigIntegers;

public class GrapefruitEncryption {
  /**
   * Curve parameters are looked up by name once and reused for both the private and the public
   * key.
   */
  private static final X9ECParameters P256 = SECNamedCurves.getByName("secp256r1");

  /**
   * 32 bytes serves both as the AES-256 key length and as the fixed width of the ECDH secret,
   * since P-256 coordinates are 32 bytes.
   */
  private static final int AES_KEY_LENGTH = 32;

  /**
   * 12 bytes is the standard GCM nonce length.
   */
  private static final int GCM_IV_LENGTH = 12;

  // Fixed parts of the KDF other info
  private static final byte[] OTHER_INFO_ALGORITHM_ID = "id-aes256-GCM".getBytes(Charset.forName("UTF-8"));

  private static final byte[] OTHER_INFO_PARTY_U_INFO  = "Apple".getBytes(Charset.forName("UTF-8"));

  /**
   * data is the private scalar as unsigned big-endian bytes; keyBytes is an encoded curve point,
   * and decodePoint throws if it is not valid on P-256.
   */
  public byte[] rawEcdh(final byte[] data, final byte[] keyBytes) {
    final ECDHBasicAgreement ecdh = new ECDHBasicAgreement();
    ecdh.init(composeEccPrivateKey(data));
    // The shared x coordinate is left-padded to exactly 32 bytes, so a secret with leading zero
    // bytes keeps its full width.
    return BigIntegers.asUnsignedByteArray(AES_KEY_LENGTH, ecdh.calculateAgreement(publicKeyParams(keyBytes)));
  }

  public byte[] applyKdf(final byte[] secret, final byte[] otherInfo) {
    // A 32-byte output equals one SHA-256 digest, so the KDF hashes counter, secret and otherInfo
    // in a single round.
    final ConcatenationKDFGenerator kdf = new ConcatenationKDFGenerator(new SHA256Digest());
    kdf.init(new KDFParameters(secret, otherInfo));
    final byte[] derivedKey = new byte[AES_KEY_LENGTH];
    kdf.generateBytes(derivedKey, 0, derivedKey.length);
    return derivedKey;
  }

  /**
   * Layout is one length byte for the algorithm ID (13 for its 13 bytes), the ID itself, then the
   * fixed party info and cmsRandom with no length prefixes.
   */
  public byte[] otherInfo(final byte[] cmsRandom) {
    return new FluentOutputStream()
            .write((byte) OTHER_INFO_ALGORITHM_ID.length)
            .write(OTHER_INFO_ALGORITHM_ID)
            .write(OTHER_INFO_PARTY_U_INFO)
            .write(cmsRandom)
            .toByteArray();
  }

  /**
   * Each call uses the same all-zero 12-byte IV. The result is the ciphertext followed by the GCM
   * tag, which BouncyCastle makes 16 bytes by default, so 10 input bytes give 26.
   */
  public byte[] encrypt(final byte[] encryptionKey, final byte[] data) {
    try {
      final GCMBlockCipher blockCipher = new GCMBlockCipher(new AESEngine());
      blockCipher.init(true, new ParametersWithIV(new KeyParameter(encryptionKey), new byte[GCM_IV_LENGTH]));
      final byte[] encrypted = new byte[blockCipher.getOutputSize(data.length)];
      final int len = blockCipher.processBytes(data, 0, data.length, encrypted, 0);
      // doFinal writes the last block and the tag after the bytes from processBytes; copyOf trims
      // the buffer to the total actually written.
      return Arrays.copyOf(encrypted, len + blockCipher.doFinal(encrypted, len));
    } catch (final InvalidCipherTextException e) {
      throw new RuntimeException("Data encryption failed", e);
    }
  }

  /**
   * new BigInteger(1, data) reads the bytes as a positive number; the value is not checked against
   * the curve order here.
   */
  private static ECPrivateKeyParameters composeEccPrivateKey(final byte[] data) {
    final ECDomainParameters inputParams = new ECDomainParameters(P256.getCurve(), P256.getG(), P256.getN());
    return new ECPrivateKeyParameters(new BigInteger(1, data),
        new ECDomainParameters(inputParams.getCurve(), inputParams.getG(), inputParams.getN()));
  }

  private static ECPublicKeyParameters publicKeyParams(final byte[] publicKeyBytes) {
    final ECDomainParameters inputParams = new ECDomainParameters(P256.getCurve(), P256.getG(), P256.getN());
    return new ECPublicKeyParameters(inputParams.getCurve().decodePoint(publicKeyBytes),
        new ECDomainParameters(inputParams.getCurve(), inputParams.getG(), inputParams.getN()));
  }
}
