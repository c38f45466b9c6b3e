package app.crypto;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;

/**
 * A tag-length-value entry of a {@link TagList}: the tag type and its data.
 */
public class TlvEntry {

  private final TagList.TagType command;
  private final byte[] data;

  public static TlvEntry of(TagList.TagType command, byte[] data) {
    return new TlvEntry(command, data);
  }

  public static TlvEntry ofCommand(TagList.TagType command) {
    return new TlvEntry(command, new byte[0]);
  }

  public TlvEntry(TagList.TagType command, byte[] data) {
    this.command = command;
    this.data = ArrayUtils.copy(data);
  }

  public TagList.TagType getCommand() {
    return command;
  }

  public byte[] getData() {
    return ArrayUtils.copy(data);
  }

  public int getEncodedLength() {
    return toEncodedBytes().length;
  }

  /**
   * Encodes the command code, followed by the data length and the data.
   * @return the encoded representation of this command.
   */
  public byte[] toEncodedBytes() {
    return new FluentOutputStream()
        .write(command.getValue())
        .writeLength(data.length)
        .write(data)
        .toByteArray();
  }

  @Override
  public String toString() {
    return command.name() + ' ' + HexUtils.toHex(data);
  }
}
