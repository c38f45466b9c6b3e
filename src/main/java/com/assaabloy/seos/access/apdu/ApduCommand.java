package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.BitOperation;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

/**
 * ISO 7816-4 APDU Command
 */
public final class ApduCommand {

  public static final int APDU_DATA_MAX_LENGTH = 255;
  public static final int DATA_OFFSET = 5;

  private static final int APDU_HEADER_LENGTH = 4;
  private static final int HEADER_CLASS_POSITION = 0;
  private static final int HEADER_INSTRUCTION_POSITION = 1;
  private static final int HEADER_PARAM_ONE_POSITION = 2;
  private static final int HEADER_PARAM_TWO_POSITION = 3;
  private static final int HEADER_COMMAND_LENGTH_POSITION = 4;

  private static final int HASHCODE_CONSTANT = 31;
  private static final int UNSIGNED_BYTE_MAX_VALUE= 255;

  private byte cla;
  private byte ins;
  private byte p1;
  private byte p2;
  private byte[] data;
  private Byte lengthExpected = null;

  /**
   * Constructor
   * 
   * @param cla class
   * @param ins instruction
   * @param p1 parameter one
   * @param p2 parameter two
   * @param data payload
   * @param lengthExpected 0-255 bytes or null
   */
  public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data, Byte lengthExpected) {
    this.cla = cla;
    this.ins = ins;
    this.p1 = p1;
    this.p2 = p2;
    this.lengthExpected = lengthExpected;
    this.data = ArrayUtils.copy(data);
    
  }

  /**
   * Constructor
   *  
   * @param cla class
   * @param ins instruction
   * @param p1 parameter one
   * @param p2 parameter two
   * @param lengthExpected 0-255 bytes or null
   */
  public ApduCommand(byte cla, byte ins, byte p1, byte p2, Byte lengthExpected) {
    this(cla, ins, p1, p2, new byte[0], lengthExpected);
  }

  /**
   * Add data to command.
   * 
   * @param data payload
   */
  public void setData(byte[] data) {
    this.data = ArrayUtils.copy(data);
  }

  /**
   * Get the APDU command header.
   * 
   * @return copy of header bytes
   */
  public byte[] getHeader() {
    FluentOutputStream fos = new FluentOutputStream();
    fos.write(cla);
    fos.write(ins);
    fos.write(p1);
    fos.write(p2);
    return fos.toByteArray();
  }

  /**
   * Get the class field.
   * 
   * @return the class
   */
  public byte getCla() {
    return cla;
  }

  /**
   * Get the instruction field.
   * 
   * @return the instruction
   */
  public byte getIns() {
    return ins;
  }

  /**
   * Get the parameter 1 field.
   * 
   * @return parameter 1 field
   */
  public byte getP1() {
    return p1;
  }

  /**
   * Get the parameter 2 field.
   * 
   * @return parameter 2 field
   */
  public byte getP2() {
    return p2;
  }

  /**
   * Get the byte representation of the APDU command
   * 
   * @return byte array representation
   */
  public byte[] toBytes() {
    return toBytes(true);
  }

  /**
   * Get the byte representation, ignore length expected.
   * 
   * @return byte array representation, without Le
   */
  public byte[] toBytesIgnoreLe() {
    return toBytes(false);
  }

  /**
   * Get the HEX representation of the APDU command
   * 
   * @return hex string representation
   */
  public String toHexString() {
    return HexUtils.toHex(this.toBytes());
  }

  /**
   * Get the payload data added to this APDU command
   * 
   * @return copy of payload
   */
  public byte[] getData() {
    return ArrayUtils.copy(data);
  }

  /**
   * If this command is select application
   * 
   * @return true if ins is select application (<code>0xA4</code>). False otherwise.
   */
  public boolean isSelectAid() {
    return ins == SeosApduFactory.INS_SELECT_AID;
  }

  /**
   * Get the expected response length set for this command.
   * 
   * @return expected response length
   */
  public Byte getLe() {
    return lengthExpected;
  }

  /**
   * Check if command is chained.
   * 
   * @return true if the chaining bit of the class field is set
   */
  public boolean isChained() {
    return BitOperation.isBitSet(cla, 4);
  }

  /**
   * If this command uses, and must use, secure messaging.
   * 
   * @return true if secure messaging, and secure messaging indication is set.
   */
  public boolean usesSecureMessaging() {
    return BitOperation.isBitSet(cla, 2) && BitOperation.isBitSet(cla, 3);
  }

  /**
   * Parse a command from hex.
   * 
   * @param hex APDU command
   * @return parsed APDU command
   */
  public static ApduCommand parseHexString(String hex) {
    return ApduCommand.parse(HexUtils.toBytes(hex));
  }

  /**
   * Parse an APDU
   * 
   * @param in the APDU
   * @return parsed APDU command
   */
  public static ApduCommand parse(byte[] in) {
    byte[] data;
    int dataLength;
    Byte lengthExpected = null;

    if (in.length <= DATA_OFFSET) {
      dataLength = 0;
    } else {
      dataLength = in[HEADER_COMMAND_LENGTH_POSITION] & 0xff;
    }

    int expectedLengthExpectedByteCount =
        in.length - APDU_HEADER_LENGTH - dataLength - (dataLength > 0 ? 1 : 0);
    if (expectedLengthExpectedByteCount < 0 || expectedLengthExpectedByteCount > 1) {
      StringBuilder sb = new StringBuilder();
      sb.append("Invalid APDU command data length: ");
      sb.append(HexUtils.toHex(in));

      throw new SeosException(sb.toString());
    }

    data = new byte[dataLength];
    if (dataLength > 0) {
      System.arraycopy(in, DATA_OFFSET, data, 0, dataLength);
    }

    if (in.length == DATA_OFFSET || in.length == data.length + HEADER_COMMAND_LENGTH_POSITION + 2) {
      lengthExpected = in[in.length - 1];
    }

    return new ApduCommand(in[HEADER_CLASS_POSITION], in[HEADER_INSTRUCTION_POSITION],
        in[HEADER_PARAM_ONE_POSITION], in[HEADER_PARAM_TWO_POSITION], data,
        lengthExpected);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ApduCommand)) {
      return false;
    }
    ApduCommand that = (ApduCommand) o;
    return this.toHexString().equals(that.toHexString());
  }

  @Override
  public int hashCode() {
    int result = cla;
    result = HASHCODE_CONSTANT * result + ins;
    result = HASHCODE_CONSTANT * result + p1;
    result = HASHCODE_CONSTANT * result + p2;
    result = HASHCODE_CONSTANT * result + (data != null ? Arrays.hashCode(data) : 0);
    result = HASHCODE_CONSTANT * result + (lengthExpected != null ? lengthExpected.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return this.toHexString();
  }

  /**
   * Create a new APDU command based on this APDU command, without data.
   * 
   * @param secureMessaging if command will use secure messaging
   * @param chained if command is chained
   * @return a new APDU command based on this command, with added CLA fields.
   */
  public ApduCommand copyWithoutData(boolean secureMessaging, boolean chained) {
    int cla = this.cla;
    cla = BitOperation.setBit(cla, 2, secureMessaging);
    cla = BitOperation.setBit(cla, 3, secureMessaging);
    cla = BitOperation.setBit(cla, 4, chained);
    return new ApduCommand(BitOperation.asByte(cla), ins, p1, p2,
        secureMessaging ? Byte.valueOf((byte) 0) : lengthExpected);
  }

  /**
   * Create byte array representation of this APDU command
   * 
   * @param includeLe include the length expected bit structure
   * @return byte array
   */
  private byte[] toBytes(boolean includeLe) {
    FluentOutputStream fos = new FluentOutputStream();
    fos.write(cla);
    fos.write(ins);
    fos.write(p1);
    fos.write(p2);

    if (data.length > UNSIGNED_BYTE_MAX_VALUE) {
      throw new IllegalStateException("Data is too large for one APDU, only one byte Lc supported");
    }

    if (data.length > 0) {
      fos.write((byte) data.length);
      fos.write(data);
    }

    if (includeLe && lengthExpected != null) {
      fos.write(lengthExpected.byteValue());
    }
    return fos.toByteArray();
  }

}
