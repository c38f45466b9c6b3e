package app.crypto;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;

/**
 * Represents an APDU command with a command identifier and command data.
 */
public class ApduCommand {

  private final CommandSet.Command command;
  private final byte[] data;

  public static ApduCommand of(CommandSet.Command command, byte[] data) {
    return new ApduCommand(command, data);
  }

  public static ApduCommand ofCommand(CommandSet.Command command) {
    return new ApduCommand(command, new byte[0]);
  }

  public ApduCommand(CommandSet.Command command, byte[] data) {
    this.command = command;
    this.data = ArrayUtils.copy(data);
  }

  public CommandSet.Command getCommand() {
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
        .write(command.getCode())
        .writeLength(data.length)
        .write(data)
        .toByteArray();
  }

  @Override
  public String toString() {
    return command.name() + ' ' + HexUtils.toHex(data);
  }
}
