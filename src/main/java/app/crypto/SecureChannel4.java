package app.crypto;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureChannel4 extends SecureBlockCodec implements BlockCodec {

  private static final Logger log = LoggerFactory.getLogger(SecureChannel4.class);

  private final AesCbcCipher keySource;

  public SecureChannel4(AesCbcCipher keySource) {
    this.keySource = keySource;
  }

  @Override
  public EncryptedPayload encrypt(byte[] payload, String requestContext) throws ApiException {
    byte[] key = keySource.getKey();
    // Refuse to encrypt with the default key
    if (Arrays.equals(AesCbcCipher.defaultKey, key)) {
      log.error(StringTable.decodeTriple("", '\u008f', '\u00ed', '\0'));
      throw new SecurityException(StringTable.decodeSimple("", '_', '\u0003'));
    }
    byte[] nonce = EaxCipher.randomBytes(16);
    byte[] result = EaxCipher.encrypt(payload, key, nonce);
    Arrays.fill(key, (byte) 0);
    return new EncryptedPayload(result, nonce, null);
  }

  @Override
  public byte[] decrypt(EncryptedPayload decrypted) throws ApiException {
    byte[] key = keySource.getKey();
    byte[] result = EaxCipher.decrypt(decrypted.getCiphertext(), key, decrypted.getNonce());
    Arrays.fill(key, (byte) 0);
    return result;
  }

  @Override
  public void close() {
  }

  @Override
  public String lookupKey(String keyName) {
    return null;
  }

  @Override
  public boolean isValid() {
    return false;
  }
}
