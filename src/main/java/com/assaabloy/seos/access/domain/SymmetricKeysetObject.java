/*
 * Encodes a keyset of symmetric keys into the bytes stored in an ADF. writtenTo captures the
 * encryption algorithm, and seosData needs that call first. seosData then emits the encoded flags
 * followed by the key data. When wrapping keys exist, the key data is the keys protected under the
 * wrapping encryption key plus a CMAC. Otherwise it is the plain key bytes plus a zero block.
 * Subclasses supply the key list for the captured algorithm.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.util.List;

public abstract class SymmetricKeysetObject<T extends KeysetFlags> extends KeysetObject<T> implements AdfAware {
  /**
   * Set only by writtenTo and null until then, which seosData rejects with a SeosException.
   */
  private EncryptionAlgorithm encryptionAlgorithm;

  protected SymmetricKeysetObject(final KeyNumber keyNumber, final T keyFlags) {
    super(keyNumber, keyFlags);
  }

  @Override
  public void writtenTo(final Oid adfOid, final Diversifier diversifier, final EncryptionAlgorithm encryptionAlgorithm,
      final HashAlgorithm hashAlgorithm, final int diversifierIndex) {
    // Only the algorithm is kept; the ADF OID, diversifier, hash algorithm and index are not used
    // here.
    this.encryptionAlgorithm = encryptionAlgorithm;
  }

  @Override
  public byte[] seosData() {
    if (encryptionAlgorithm == null) {
      throw new SeosException("Keyset has not been added to an ADF, encryption algorithm is null");
    }

    // A non-null inherited wrappingKeys() selects the protected encoding; otherwise keys are
    // written in plain.
    final byte[] keyData = (wrappingKeys() != null) ? encodeWithKek() : encodeInPlain();
    return new FluentOutputStream()
        .write(getKeyFlags().encode())
        .write(keyData)
        .toByteArray();
  }

  protected abstract List<SymmetricKey> keys(EncryptionAlgorithm algorithm);

  EncryptionAlgorithm encryptionAlgorithm() {
    return encryptionAlgorithm;
  }

  byte[] encodeInPlain() {
    final FluentOutputStream stream = new FluentOutputStream();
    for (final SymmetricKey key : keys(encryptionAlgorithm)) {
      stream.write(key.getBytes());
    }

    // Ends with a zero-filled block whose length is the algorithm's block size, after all key
    // bytes.
    return stream
        .write(new byte[encryptionAlgorithm.blockSize()])
        .toByteArray();
  }

  private byte[] encodeWithKek() {
    final byte[] protectedKeys = wrappingKeys().encryptionKey().protect(keys(encryptionAlgorithm));
    final byte[] encodedFlags =
        new FluentOutputStream()
            .write(getKeyFlags().encode())
            .write(protectedKeys)
            .toByteArray();

    // The CMAC covers the flags as well as the protected keys, although only keys and MAC are
    // returned; seosData prepends the flags again.
    final byte[] mac = wrappingKeys().macKey().cmac(encodedFlags);
    return new FluentOutputStream()
        .write(protectedKeys)
        .write(mac)
        .toByteArray();
  }
}
