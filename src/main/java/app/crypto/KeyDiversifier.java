package app.crypto;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.ByteUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.Arrays;

/**
 * Derives a prefix and a key from the MAC key of a key pair and an identifier.
 */
public class KeyDiversifier {
  private static final int DIVERSIFIED_LENGTH = 22;
  private static final byte[] contextData = HexUtils.toBytes("");

  private KeyDiversifier() {}

  /**
   * Collects CMAC output over the identifier and a counter until 22 bytes are available, then
   * splits it into a prefix (identifier followed by the first six bytes) and a key (the remaining bytes).
   *
   * @param personoKeyPair with data used to derive keys
   * @param seosId identifier written into the MAC input and the prefix
   * @return the diversified mobile keys
   */
  public static DiversifiedKeys diversify(SymmetricKeyPair personoKeyPair, short seosId) {
    FluentOutputStream diKeyStream = new FluentOutputStream();
    byte counter = 0x01;

    while (diKeyStream.size() < DIVERSIFIED_LENGTH) {
      FluentOutputStream streamToMac = new FluentOutputStream();
      byte[] diversifiedData = streamToMac
          .write(ByteUtils.shortToByteArray(seosId))
          .write(contextData)
          .write(ByteUtils.shortToByteArray((short) 0xb0))
          .write(counter)
          .toByteArray();
      diKeyStream.write(personoKeyPair.macKey().cmac(diversifiedData));
      counter++;
    }
    byte[] divKeyCmacFull = diKeyStream.toByteArray();

    byte[] prefix = new FluentOutputStream()
        .write(ByteUtils.shortToByteArray(seosId))
        .write(Arrays.copyOfRange(divKeyCmacFull, 0, 6))
        .toByteArray();

    byte[] divKeyCmacLsb = Arrays.copyOfRange(divKeyCmacFull, 6, 22);
    return new DiversifiedKeys(prefix, divKeyCmacLsb);
  }

  public static class DiversifiedKeys {
    private final byte[] prefix;
    private final byte[] key;

    public DiversifiedKeys(byte[] prefix, byte[] key) {
      this.prefix = ArrayUtils.copy(prefix);
      this.key = ArrayUtils.copy(key);
    }

    public byte[] getCryptogram() {
      return ArrayUtils.copy(prefix);
    }

    public byte[] getKeyIcc() {
      return ArrayUtils.copy(key);
    }
  }
}
