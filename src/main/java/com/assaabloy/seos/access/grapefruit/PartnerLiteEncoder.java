/*
 * Encodes an ADF as Partner LITE script lines for the AMR command. encode serializes the ADF with
 * keys left in plain, using AES-128 and SHA-256. split then writes each entry as tag, length and
 * value, and places key material in separate lines marked encrypted. It prefixes the first line
 * with the AMR tag and the total length, then cuts unencrypted lines to the size limit.
 * splitAndAppendAmrHeader finally gives each line a length byte and an APDU header.
 */
package com.assaabloy.seos.access.grapefruit;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.Adf;
import com.assaabloy.seos.access.domain.AdfDto;
import com.assaabloy.seos.access.domain.AdfDtoEntry;
import com.assaabloy.seos.access.domain.AdfKeysetProtectedKey;
import com.assaabloy.seos.access.domain.KeyProtectionWrapProvider;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.StrictByteArrayInputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Encodes an ADF as a Partner LITE script suite.
 */
public class PartnerLiteEncoder {
  private static final SeosTag AMR_TAG = new SeosTag(0x61);
  /**
   * Zero block appended after each keyset's keys; its length is included in keysetEntryLength.
   */
  private static final byte[] SUBKEY_MAC_BUFFER = new byte[EncryptionAlgorithm.AES_128.blockSize()];
  private static final ApduCommand AMR_COMMAND = SeosApduFactory.amrCommand();
  private static final int APDU_HEADER_SIZE = 5;
  /**
   * 255 minus one block and one byte; with AES-128's 16-byte block this is 238.
   */
  public static final int ENCODE_SCRIPT_MAX_SIZE = 255 - EncryptionAlgorithm.AES_128.blockSize() - 1;

  private PartnerLiteEncoder() {
  }

  static class NoKeyProtectionProvider implements KeyProtectionWrapProvider {
    @Override
    public AdfKeysetProtectedKey protect(final SymmetricKey symmetricKey) {
      // Raw key bytes pass through labelled "plain", so the KeyReWrapper later receives the
      // unwrapped key.
      return new AdfKeysetProtectedKey(symmetricKey.getBytes(), "plain");
    }
  }

  static class NoKeyReWrapper implements KeyReWrapper {
    @Override
    public byte[] reWrap(final byte[] keyData) {
      return keyData;
    }
  }

  public static List<ScriptLine> encode(final Adf adf) {
    final AdfDto adfDto = adf.serialize(new NoKeyProtectionProvider(),
        EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256);
    return splitAndAppendAmrHeader(adfDto, new NoKeyReWrapper(), new NullSafeSeosDataFilter(), ENCODE_SCRIPT_MAX_SIZE);
  }

  /**
   * Group script lines into groups until max size is exceeded, and add AMR headers appropriately.
   *
   * @param adfDto the adf
   * @param maxLineSize the maximum script line size for this particular card
   * @return group of scripts
   */
  public static List<ScriptLine> splitAndAppendAmrHeader(final AdfDto adfDto, final KeyReWrapper keyReWrapper,
      final SeosDataFilter seosDataFilter, final int maxLineSize) {
    // Lines are cut to maxLineSize minus APDU_HEADER_SIZE, leaving room for the prefixes added
    // below.
    final List<ScriptLine> scriptLines = split(adfDto, keyReWrapper, seosDataFilter, maxLineSize - APDU_HEADER_SIZE);
    for (int i = 0; i < scriptLines.size(); i++) {
      final ScriptLine line = scriptLines.get(i);
      // The length byte is taken before the header is added, so it counts only the line's data;
      // the cast keeps the low 8 bits. Prefixing the header second puts it in front, giving
      // header, length, data. The second argument to copyWithoutData is true for every line except
      // the last.
      line.appendPrefix(new byte[]{(byte) line.length()})
          .appendPrefix(AMR_COMMAND.copyWithoutData(false, (i < scriptLines.size() - 1)).getHeader());
    }
    return scriptLines;
  }

  public static List<ScriptLine> split(final AdfDto adfDto,
      final KeyReWrapper keyReWrapper, final SeosDataFilter seosDataFilter, final int maxLength) {
    final List<ScriptLine> lines = new ArrayList<>();
    ScriptLine next = new ScriptLine();
    for (AdfDtoEntry entry : adfDto.getEntries()) {
      // A keyset becomes three parts: its tag-length-value header in one line, its keys in a
      // separate encrypted line, and the zero block opening the next line.
      if (entry.getType() == AdfDtoEntry.Type.KEYSET) {
        next.append(new FluentOutputStream()
            .write(entry.seosTag().toBytes())
            .writeLength(keysetEntryLength(entry))
            .write(entry.getValue()));
        // Closing the line here keeps the keyset header out of the encrypted key line.
        next = cycleOutputStream(next, lines);
        for (AdfKeysetProtectedKey key : entry.getKeys()) {
          // Every key is appended through the re-wrapper, so key bytes can change, while
          // ScriptLine counts each one as one AES-128 key length.
          next.appendKey(keyReWrapper.reWrap(key.getProtectedData()));
        }
        next = cycleOutputStream(next, lines);
        next.append(SUBKEY_MAC_BUFFER);
      } else {
        // Non-keyset entries are filtered first; the length written is that of the filtered bytes,
        // not of the original value.
        final byte[] excludeUnwrappedData = seosDataFilter.filter(entry);
        next.append(new FluentOutputStream()
            .write(new SeosTag(entry.getTag()).toBytes())
            .writeLength(excludeUnwrappedData.length)
            .write(excludeUnwrappedData));
      }
    }
    // Flushes the last line if it has content; the fresh line returned is not needed.
    cycleOutputStream(next, lines);

    // The total sums the counted sizes of all lines and does not include the AMR prefix added
    // next.
    int total = 0;
    for (final ScriptLine scriptLine : lines) {
      total += scriptLine.length();
    }
    // Requires at least one non-empty line, otherwise get(0) throws; the AMR tag and two-byte
    // length sit only in front of the first line.
    lines.get(0).appendPrefix(new FluentOutputStream()
        .write(AMR_TAG.toBytes())
        .writeLength(total, 2)
        .toByteArray());

    return splitToMaxLength(lines, maxLength);
  }

  private static List<ScriptLine> splitToMaxLength(final List<ScriptLine> lines, final int maxLength) {
    final List<ScriptLine> result = new ArrayList<>();
    for (ScriptLine line : lines) {
      result.addAll(splitToMaxLength(line, maxLength));
    }
    return result;
  }

  static List<ScriptLine> splitToMaxLength(final ScriptLine line, final int maxLength) {
    // Encrypted lines are never split, so a key line may exceed maxLength. Plain lines are cut
    // into chunks, e.g. 500 bytes with a limit of 233 give 233, 233 and 34.
    if (line.isEncrypted() || line.length() <= maxLength) {
      return Collections.singletonList(line);
    } else {
      final List<ScriptLine> result = new ArrayList<>();
      final StrictByteArrayInputStream in = new StrictByteArrayInputStream(line.bytes());
      while (in.available() > 0) {
        result.add(new ScriptLine(in.read(Math.min(maxLength, in.available())), false));
      }
      return result;
    }
  }

  private static int keysetEntryLength(final AdfDtoEntry entry) {
    // Counts the value, one AES-128 key length per key and one block for the zero buffer; with
    // 16-byte keys and blocks, a 3-byte value with 2 keys gives 51.
    return entry.getValue().length + (entry.getKeys().size() * EncryptionAlgorithm.AES_128.keySize())
        + EncryptionAlgorithm.AES_128.blockSize();
  }

  private static ScriptLine cycleOutputStream(final ScriptLine current, final List<ScriptLine> lines) {
    // Empty lines are dropped, so the result never contains a zero-length line; a new empty line
    // is always returned for further appends.
    if (current.length() > 0) {
      lines.add(current);
    }
    return new ScriptLine();
  }
}
