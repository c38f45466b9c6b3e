/*
 * Builds one script line, keeping its bytes, a counted size and a hex text for printing. Key data
 * is shown as $enc(...) and marks the line encrypted. Prefixes rebuild the byte stream so that new
 * data comes first.
 */
package com.assaabloy.seos.access.grapefruit;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;

public class ScriptLine {
  /**
   * Size is tracked separately from the bytes because appendKey adds the AES-128 key length rather
   * than the key's actual length, so length() can differ from bytes().length.
   */
  private int size = 0;
  private FluentOutputStream bytes = new FluentOutputStream();
  // Hex representation of the line, used for printing the script
  private StringBuilder asString = new StringBuilder();
  private boolean encrypted = false;

  public ScriptLine(final byte[] data, final boolean encrypted) {
    this.encrypted = encrypted;
    append(data);
  }

  ScriptLine() {
  }

  @Override
  public String toString() {
    return asString.toString();
  }

  public boolean isEncrypted() {
    return encrypted;
  }

  public byte[] bytes() {
    return bytes.toByteArray();
  }

  int length() {
    return size;
  }

  void append(final FluentOutputStream bytes) {
    append(bytes.toByteArray());
  }

  void appendKey(final byte[] key) {
    size += EncryptionAlgorithm.AES_128.keySize();
    bytes.write(key);
    asString.append("$enc(").append(HexUtils.toHex(key)).append(")");
    // Once set, the flag is never cleared, so any line holding a key stays encrypted and is never
    // split.
    encrypted = true;
  }

  void append(final byte[] data) {
    size += data.length;
    bytes.write(data);
    asString.append(HexUtils.toHex(data));
  }

  ScriptLine appendPrefix(final byte[] data) {
    size += data.length;
    // Existing bytes are copied behind the new data, so the prefix applied last ends up first, in
    // the bytes and in the hex text alike.
    bytes = new FluentOutputStream().write(data).write(bytes.toByteArray());
    asString.insert(0, HexUtils.toHex(data));
    return this;
  }
}
