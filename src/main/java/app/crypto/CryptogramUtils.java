/*
 * Builds and checks the encrypted, MACed cryptograms exchanged during mutual authentication, using
 * a key pair that supplies separate encryption and CMAC keys. buildCryptogram encrypts the
 * concatenated challenges and UID, appends a truncated CMAC and wraps the result under
 * AuthTemplate.tertiaryTag. decryptAuthResponse reverses this and checks the MAC before it
 * decrypts. The two verify methods then compare the two 8-byte halves at the start of the
 * plaintext with the expected challenges, or with a counter-derived cryptogram. The challenges
 * come from generateChallenge8 and generateChallenge16, which return either fresh random bytes or
 * a copy of a fixed constant.
 */
package app.crypto;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.InvalidCounterException;
import com.assaabloy.seos.access.util.SeosException;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Utility methods for building and verifying authentication cryptograms.
 *
 */
public final class CryptogramUtils
{
  private CryptogramUtils()
  {
  }

  /**
   * Fixed value handed out as a copy by generateChallenge16 when a non-random challenge is
   * requested.
   */
  private static final byte[] authTemplateTag = HexUtils.toBytes("81828384858687888990919293949596");

  /**
   * Fixed value handed out as a copy by generateChallenge8.
   */
  private static final byte[] paddingBlock = HexUtils.toBytes("8181818181818181");

  /**
   * Offsets into a decrypted response: bytes 0 to 7 hold the card challenge and bytes 8 to 15 hold
   * the reader challenge.
   */
  public static final int HALF_BLOCK_LENGTH = 8;

  public static final int BLOCK_LENGTH = 16;

  public static AuthTemplate buildCryptogram(SymmetricKeyPair keyPair, byte[] rndIcc, byte[] rndIfd,
                                             byte[] uid)
  {
    // The plaintext is rndIcc, then rndIfd, then uid, which matches the offsets the verify methods
    // read back.
    final byte[] requestBytes = new FluentOutputStream()
                                    .write(rndIcc)
                                    .write(rndIfd)
                                    .write(uid)
                                    .toByteArray();

    // Encrypts with an IV of new zero bytes one cipher block long and with the padding flag off.
    final byte[] cipherBytes = keyPair.encryptionKey().encrypt(requestBytes,
        new byte[keyPair.encryptionAlgorithm().blockSize()], false);

    // The MAC covers the ciphertext, not the plaintext, and is truncated; decryptAuthResponse
    // takes the last 8 bytes of a cryptogram as this MAC.
    final byte[] mac = MacUtils.truncateMac(keyPair.macKey().cmac(cipherBytes));

    final byte[] cryptogram = new FluentOutputStream()
        .write(cipherBytes)
        .write(mac)
            .toByteArray();

    return new AuthTemplate(AuthTemplate.tertiaryTag, cryptogram);
  }

  public static byte[] verifyAuthResponse(byte[] responseBytes, SymmetricKeyPair keyPair, byte[] rndIcc,
                                          byte[] rndIfd)
  {
    final byte[] dataBytes = decryptAuthResponse(responseBytes, keyPair);

    // Plaintext past byte 16, such as the uid, is not checked here and is returned to the caller
    // with the rest.
    assertEqualsOrThrow(Arrays.copyOfRange(dataBytes, 0, HALF_BLOCK_LENGTH), rndIcc, "R.ICC");
    assertEqualsOrThrow(Arrays.copyOfRange(dataBytes, HALF_BLOCK_LENGTH, BLOCK_LENGTH), rndIfd, "R.IFD");

    return dataBytes;
  }

  public static byte[] verifyAuthResponseWithCounter(byte[] responseBytes, SymmetricKeyPair keyPair, short expectedCounter,
                                          byte[] rndIfd)
  {
    final byte[] dataBytes = decryptAuthResponse(responseBytes, keyPair);

    // The first half must be the cryptogram for the expected counter rather than a random
    // challenge; a counter mismatch surfaces as InvalidCounterException.
    checkCryptogram(keyPair, Arrays.copyOfRange(dataBytes, 0, HALF_BLOCK_LENGTH), expectedCounter, "R.ICC");
    assertEqualsOrThrow(Arrays.copyOfRange(dataBytes, HALF_BLOCK_LENGTH, BLOCK_LENGTH), rndIfd, "R.IFD");

    return dataBytes;
  }

  public static byte[] decryptAuthResponse(byte[] responseBytes, SymmetricKeyPair keyPair)
  {
    final AuthTemplate responseTemplate = AuthTemplate.parse(responseBytes);
    // A template without the tertiary tag is rejected before any cryptography runs.
    if (!responseTemplate.hasTag(AuthTemplate.tertiaryTag)) {
      throw new SeosException("Invalid response, expected response tag in the authentication template");
    }
    final byte[] cryptogram = responseTemplate.getTagValue(AuthTemplate.tertiaryTag);
    // The cryptogram is split into ciphertext followed by an 8-byte MAC, e.g. 24 bytes become 16
    // of ciphertext and 8 of MAC. The MAC is checked before decryption, and a cryptogram shorter
    // than 8 bytes makes Arrays.copyOf throw.
    MacUtils.verifyMac(
        MacUtils.truncateMac(keyPair.macKey().cmac(Arrays.copyOf(cryptogram, cryptogram.length - 8))),
        Arrays.copyOfRange(cryptogram, cryptogram.length - 8, cryptogram.length));

    // Decrypts with the same zero IV and padding flag that buildCryptogram used.
    return keyPair.encryptionKey().decrypt(Arrays.copyOf(cryptogram, cryptogram.length - 8),
        new byte[keyPair.encryptionAlgorithm().blockSize()], false);
  }

  /**
   * Generates an 8 byte challenge.
   *
   * @param fixedValue if true the challenge will not be random but instead
   *                   a copy of a preconfigured value.
   * @return A random (or predefined) block of 8 bytes.
   */
  public static byte[] generateChallenge8(boolean fixedValue)
  {
    return randomOrCopy(fixedValue, paddingBlock, HALF_BLOCK_LENGTH);
  }

  /**
   * Generates a 16 byte challenge.
   *
   * @param fixedValue if true the challenge will not be random but instead
   *                   a copy of a preconfigured value.
   * @return A random (or predefined) block of 16 bytes.
   */
  public static byte[] generateChallenge16(boolean fixedValue)
  {
    return randomOrCopy(fixedValue, authTemplateTag, BLOCK_LENGTH);
  }


  public static void checkCryptogram(SymmetricKeyPair k, byte[] cryptogram, short counter, String varName)
  {
    // If the cryptogram equals the one diversified for the expected counter, the method returns
    // without throwing.
    if (!Arrays.equals(cryptogram, KeyDiversifier.diversify(k, counter).getCryptogram())) {
      // the first two bytes carry the counter used by the card; if the cryptogram is valid
      // for that counter, the counter itself is the mismatch
      ByteBuffer bbuf = ByteBuffer.wrap(cryptogram);
      // ByteBuffer reads big-endian, so leading bytes 0x00 0x07 give counter 7. If the cryptogram
      // matches diversify(k, 7) while 5 was expected, InvalidCounterException(7) is thrown;
      // otherwise the failure names varName.
      short currentCounter = bbuf.getShort();
      if (Arrays.equals(cryptogram,
          KeyDiversifier.diversify(k, currentCounter).getCryptogram())) {
        throw new InvalidCounterException(currentCounter);
      } else {
        throw new SeosException("Cryptogram data validation failed: " + varName);
      }
    }
  }

  private static byte[] randomOrCopy(boolean fixedValue, byte[] fixedBytes, int byteCount)
  {
    if (fixedValue) {
      // The copy keeps the constant's own length because byteCount is used only on the random
      // branch; copying also keeps callers from altering the constant.
      return ArrayUtils.copy(fixedBytes);
    } else {
      byte[] result = new byte[byteCount];
      // A new SecureRandom is created on each call, and it fills every byte of the result.
      new SecureRandom().nextBytes(result);
      return result;
    }
  }

  private static void assertEqualsOrThrow(byte[] first, byte[] second, String varName)
  {
    // The message names only the field, e.g. "R.ICC", and not the bytes.
    if (!Arrays.equals(first, second)) {
      throw new SeosException("Cryptogram data validation failed: " + varName);
    }
  }
}
