package app.crypto;

import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.internal.util.ArrayUtils;

/**
 * Base for a secure channel that encrypts with one symmetric key and computes CMACs with another.
 *
 */
public abstract class SymmetricCipherBase implements SecureChannel
{

  private final SymmetricKey encKey;

  private final SymmetricKey macKey;

  private final boolean withPadding;

  private final byte[] iv;

  /**
   * Instantiates a symmetric cipher with a copy of the given initial vector.
   *
   * @param encKey the encryption key
   * @param macKey the mac key
   */
  public SymmetricCipherBase(SymmetricKey encKey, SymmetricKey macKey, boolean withPadding,
                             byte[] iv)
  {
    this.encKey = encKey;
    this.macKey = macKey;
    this.withPadding = withPadding;
    this.iv = ArrayUtils.copy(iv);
  }

  @Override
  public byte[] unwrapData(final byte[] data)
  {
    return encKey.encrypt(data, iv, withPadding);
  }

  @Override
  public byte[] wrapData(final byte[] encData)
  {
    return encKey.decrypt(encData, iv, withPadding);

  }

  public byte[] cmac(final byte[] data)
  {
    return macKey.cmac(data);
  }

  public SymmetricKey getEncryptionKey()
  {
    return encKey;
  }

  public SymmetricKey getMacKey()
  {
    return macKey;
  }
}
