package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.internal.util.BitOperation;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Seos command factory class. Contains methods to create <code>SEOS</code> APDU
 * commands.
 */
public final class SeosApduFactory {

  private static final byte STANDARD_CLASS = 0x00;
  private static final byte PROPRIATARY_CLASS = (byte) 0x80;

  public static final byte INS_SELECT_AID = (byte) 0xA4;
  public static final byte INS_FS_OPS = (byte) 0xE6;
  public static final byte INS_GET_DATA = (byte) 0xCB;
  public static final byte INS_PUT_DATA = (byte) 0xDB;
  public static final byte INS_CORE_ADMINISTRATION = (byte) 0x15;
  public static final byte INS_RESPONSE = (byte) 0xC0;
  public static final byte INS_SELECT_ADF = (byte) 0xA5;
  public static final byte INS_AUTHENTICATE = (byte) 0x87;
  public static final byte INS_AMR = (byte) 0x41;
  public static final byte INS_REMOVE = (byte) 0xED;

  private static final byte ACTIVATE_P1 = (byte) 0x02;
  private static final byte ACTIVATE_FLAG = (byte) 0x00;
  private static final byte DEACTIVATE_FLAG = (byte) 0x01;

  private static final byte CURRENT_FILE_P1 = (byte) 0x3F;
  private static final byte CURRENT_FILE_P2 = (byte) 0xFF;

  private static final byte AMR_P1 = (byte) 0x0C;
  private static final byte AMR_P2 = (byte) 0x03;

  private static final byte REMOVE_P1 = (byte) 0x06;

  private static final byte GLOBAL_ACTIVATE_DEACTIVATE_P1 = 0x03;
  private static final byte GLOBAL_ACTIVATE_FLAG = 0x00;
  private static final byte GLOBAL_ONE_TIME_FLAG = 0x01;
  private static final byte GLOBAL_DEACTIVATE_FLAG = 0x02;

  private static final byte SELECT_GLOBAL_P1 = 0x07;
  private static final byte RELATIVE_OID_TAG = 0x0D;
  private static final byte FULL_OID_TAG = 0x06;

  private static final byte LIST_ADF_P1 = 0x01;
  private static final byte[] READ_ALL_METADATA_DATA = {FULL_OID_TAG, 0x00};

  private static final byte SELECT_AID_P1 = 0x04; // Direct selection by Name

  private static final byte SELECT_ADF_P1 = 0x04;
  private static final byte EMPTY_PARAM = 0;

  private static final Byte ANSWER_EXPECTED = Byte.valueOf((byte) 0);
  private static final Byte NO_ANSWER_EXPECTED = null;
  private static final byte FILESYSTEM_CLEAR_P1 = 0x01;
  private static final byte FILESYSTEM_INIT_P1 = 0x00;
  private static final byte AKE_P1 = (byte) 0x01;
  private static final byte AKE_P1_WITH_PRIVACY = (byte) 0x02;
  private static final byte AKE_P1_WITH_PRIVACY_TERMINAL = (byte) 0x82;

  private SeosApduFactory() {}

  /**
   * Create a select AID command. 
   * <p>
   * CLA: <code>0x00</code>, P1: <code>0x04</code>, P2: <code>0x00</code>. 
   * 
   * @param aid application identifier data
   * @return create APDU command
   */
  public static ApduCommand selectAidCommand(byte[] aid) {
    return new ApduCommand(STANDARD_CLASS, INS_SELECT_AID, SELECT_AID_P1, EMPTY_PARAM, aid,
        ANSWER_EXPECTED);
  }

  /**
   * Create a select ADF command.
   * <p>
   * CLA: <code>0x80</code>, INS: <code>0xA5</code>, P1:<code>0x04</code>. 
   * <p>
   * This allows selecting several ADF tree levels at once. This is done by specifying a series of 
   * OID/relative OID tags and their respective lengths, all concatenated into the command data 
   * field.
   * 
   * @param aids identifier data
   * @param p2 parameter 2
   * @return APDU command
   */
  public static ApduCommand selectAdfCommand(byte p2, byte[][] aids) {
    try {
      ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
      for (byte[] aid : aids) {
        byte[] oidData = createOidData(aid, false);
        dataStream.write(oidData);
      }
      return new ApduCommand(PROPRIATARY_CLASS, (byte) 0xA5, SELECT_ADF_P1, p2,
          dataStream.toByteArray(), ANSWER_EXPECTED);
    } catch (IOException e) {
      throw new IllegalStateException(e); // Should not happen
    }
  }

  /**
   *  Create list ADF command.
   * <p>
   * CLA: <code>0x80</code>, INS: <code>0x15</code>, P1:<code>0x01</code>. 
   * 
   * @param systemApp include system ADF in result
   * @param includeChildren include children in result
   * @return APDU command
   */
  public static ApduCommand listAdfCommand(boolean systemApp, boolean includeChildren) {
    int p2 = 0;
    p2 = BitOperation.setBit(p2, 0, systemApp);
    p2 = BitOperation.setBit(p2, 1, includeChildren);
    return new ApduCommand(PROPRIATARY_CLASS, INS_CORE_ADMINISTRATION, LIST_ADF_P1, (byte) p2,
        READ_ALL_METADATA_DATA, ANSWER_EXPECTED);
  }

  /**
   * Create select global ADF command.
   * <p>
   * CLA: <code>0x80</code>, INS: <code>0xA5</code>, P1:<code>0x00</code>. 
   *
   * @return select global ADF command
   */
  public static ApduCommand selectGlobalAdfCommand() {
    return new ApduCommand(PROPRIATARY_CLASS, INS_SELECT_ADF, EMPTY_PARAM, EMPTY_PARAM,
        NO_ANSWER_EXPECTED);
  }

  /**
   * Create a select global ADF with response command.
   * <p>
   * CLA: <code>0x80</code>, INS: <code>0xA5</code>, P1:<code>0x07</code>. 
   * 
   * @param p2 parameter 2
   * @return APDU command
   */
  public static ApduCommand selectGlobalAdfWithResponseCommand(byte p2) { 
    return new ApduCommand(PROPRIATARY_CLASS, INS_SELECT_ADF, SELECT_GLOBAL_P1, p2,
        ANSWER_EXPECTED);
  }

  /**
   * Create get challenge command.
   * <p>
   * CLA: <code>0x00</code>, INS: <code>0x87</code>, P1:<code>0x00</code>. 
   * 
   * @param p2 security level
   * @param serverEphemeralPublicKey public key
   * @return APDU command
   */
  public static ApduCommand getChallengeCommand(byte p2, byte[] serverEphemeralPublicKey) {
    return new ApduCommand(STANDARD_CLASS, INS_AUTHENTICATE, EMPTY_PARAM, p2,
        serverEphemeralPublicKey, ANSWER_EXPECTED);
  }

  /**
   * Create mutual authentication command.
   * <p>
   * CLA: <code>0x00</code>, INS: <code>0x87</code>, P1:<code>0x00</code>. 
   * 
   * @param p2 security level
   * @param expectedResponseLength command data
   * @return APDU command
   */
  public static ApduCommand mutualAuthenticationCommand(byte p2, byte[] expectedResponseLength) {
    return new ApduCommand(STANDARD_CLASS, INS_AUTHENTICATE, EMPTY_PARAM, p2,
        expectedResponseLength, ANSWER_EXPECTED);
  }

  /**
   * Create get data command.
   * <p>
   * CLA: <code>0x00</code>, INS: <code>0xCB</code>, P1: <code>0x3F</code>, P2: <code>0xFF</code>,
   * Le: <code>0x00</code>. 
   * 
   * @param expectedResponseLength command data
   * @return APDU command
   */
  public static ApduCommand getDataCommand(byte[] expectedResponseLength) {
    return new ApduCommand(STANDARD_CLASS, INS_GET_DATA, CURRENT_FILE_P1, CURRENT_FILE_P2,
        expectedResponseLength, ANSWER_EXPECTED);
  }

  /**
   * Create a put data command.
   * <p>
   * CLA: <code>0x00</code>, INS: <code>0xDB</code>, P1: <code>0x3F</code>, P2: <code>0xFF</code>.
   * 
   * @return APDU command
   */
  public static ApduCommand putDataCommand() {
    return new ApduCommand(STANDARD_CLASS, INS_PUT_DATA, CURRENT_FILE_P1, CURRENT_FILE_P2,
        NO_ANSWER_EXPECTED);
  }

  /**
   * Create a card AMR get command.
   * <p>
   * CLA: <code>0x00</code>, INS: <code>0x41</code>, P1: <code>0x0C</code>, P2: <code>0x03</code>.
   *
   * @return APDU command
   */
  public static ApduCommand amrCommand() {
    return new ApduCommand(STANDARD_CLASS, INS_AMR, AMR_P1, AMR_P2, NO_ANSWER_EXPECTED);
  }

  /**
   * Create remove APDU command.
   * <p>
   * CLA: <code>0x00</code>, INS: <code>0xED</code>, P1: <code>0x06</code>. 
   * 
   * @param rootAdfOid AID OID.
   * @return APDU command
   */
  public static ApduCommand removeApplicationCommand(Oid rootAdfOid) {
    return new ApduCommand(STANDARD_CLASS, INS_REMOVE, REMOVE_P1, EMPTY_PARAM,
        rootAdfOid.tlvEncode(), NO_ANSWER_EXPECTED);
  }

  /**
   * Create get response command.
   * <p>
   * CLA: <code>0x00</code>, INS: <code>0xC0</code>, P1: <code>0x00</code>
   * 
   * @param response previous APDU response.
   * @return APDU command
   */
  public static ApduCommand getResponseCommand(StatusWord response) {
    return new ApduCommand(STANDARD_CLASS, INS_RESPONSE, EMPTY_PARAM, EMPTY_PARAM,
        Byte.valueOf(response.bytesRemaining()));
  }

  /**
   * Create activate ADF command.
   * <p>
   * CLA: <code>0x80</code>, INS: <code>0x15</code>, P1: <code>0x02</code>, P2:
   * <code>0x00</code>
   * 
   * @param aid application identifier
   * @param isRelativeOid if <code>true</code>, the relative OID tag (<code>0x0D</code>) will be
   *        added to the AID data. If <code>false</code>, the complete OID tag (<code>0x06</code>)
   *        will be added to the TLV data.
   * @return APDU command
   */
  public static ApduCommand activateAdfCommand(byte[] aid, boolean isRelativeOid) {
    byte[] oidData = createOidData(aid, isRelativeOid);
    return new ApduCommand(PROPRIATARY_CLASS, INS_CORE_ADMINISTRATION, ACTIVATE_P1, ACTIVATE_FLAG,
        oidData, NO_ANSWER_EXPECTED);
  }

  /**
   * Create global activate command.
   * <p>
   * CLA: <code>0x80</code>, INS: <code>0x15</code>, P1: <code>0x03</code>, P2:
   * <code>0x00</code>.
   * 
   * @return APDU command
   */
  public static ApduCommand activateGlobal() {
    return new ApduCommand(PROPRIATARY_CLASS, INS_CORE_ADMINISTRATION,
        GLOBAL_ACTIVATE_DEACTIVATE_P1, GLOBAL_ACTIVATE_FLAG, NO_ANSWER_EXPECTED);
  }

  /**
   * Create global activate one time command.
   * <p>
   * CLA: <code>0x80</code>, INS: <code>0x15</code>, P1: <code>0x03</code>, P2:
   * <code>0x01</code>.
   * 
   * @return APDU command
   */
  public static ApduCommand activateGlobalOneTime() {
    return new ApduCommand(PROPRIATARY_CLASS, INS_CORE_ADMINISTRATION,
        GLOBAL_ACTIVATE_DEACTIVATE_P1, GLOBAL_ONE_TIME_FLAG, NO_ANSWER_EXPECTED);
  }

  /**
   * Create deactivate ADF command. 
   * <p>
   * CLA: <code>0x80</code>, INS: <code>0x15</code>, P1: <code>0x02</code>, P2:
   * <code>0x01</code>
   * 
   * @param aid application identifier
   * @param isRelativeOid if <code>true</code>, the relative OID tag (<code>0x0D</code>) will be
   *        added to the AID data. If <code>false</code>, the complete OID tag (<code>0x06</code>)
   *        will be added to the TLV data.
   * @return APDU command
   */
  public static ApduCommand deactivateAdfCommand(byte[] aid, boolean isRelativeOid) {
    byte[] oidData = createOidData(aid, isRelativeOid);
    return new ApduCommand(PROPRIATARY_CLASS, INS_CORE_ADMINISTRATION, ACTIVATE_P1,
        DEACTIVATE_FLAG, oidData, NO_ANSWER_EXPECTED);
  }

  /**
   * Create deactivate global command.
   * <p>
   * CLA: <code>0x80</code>, INS: <code>0x15</code>, P1: <code>0x03</code>, P2: <code>0x02</code>.
   * 
   * @return APDU command
   */
  public static ApduCommand deactivateGlobalCommand() {
    return new ApduCommand(PROPRIATARY_CLASS, INS_CORE_ADMINISTRATION,
        GLOBAL_ACTIVATE_DEACTIVATE_P1, GLOBAL_DEACTIVATE_FLAG, NO_ANSWER_EXPECTED);
  }

  public static ApduCommand akeCommand(byte p2) {
    return new ApduCommand(STANDARD_CLASS, INS_AUTHENTICATE, AKE_P1, p2,
        ANSWER_EXPECTED);
  }

  public static ApduCommand generalAuthenticateEcc(byte p2) {
    return new ApduCommand(STANDARD_CLASS, INS_AUTHENTICATE, AKE_P1_WITH_PRIVACY, p2,
        ANSWER_EXPECTED);
  }

  public static ApduCommand generalAuthenticateEccTerminalMode(byte p2) {
    return new ApduCommand(STANDARD_CLASS, INS_AUTHENTICATE, AKE_P1_WITH_PRIVACY_TERMINAL, p2,
        ANSWER_EXPECTED);
  }

  /**
   * Create admin select ADF command.
   * <p>
   * CLA: <code>0x80</code>, INS: <code>0x15</code>, P1: <code>0x04</code>, P2: <code>0x00</code>.
   * 
   * @param oids object identifiers, each encoded with the complete OID tag
   * @return APDU command
   */
  public static ApduCommand adminSelectAdfCommand(byte[][] oids)   {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    for (byte[] oid : oids) {
      byte[] oidData = createOidData(oid, false);
      baos.write(oidData, 0, oidData.length);
    }
    return new ApduCommand(PROPRIATARY_CLASS, INS_CORE_ADMINISTRATION, SELECT_ADF_P1, EMPTY_PARAM,
        baos.toByteArray(), ANSWER_EXPECTED);
  }

  /**
   * Create clear file system command.
   * <p>
   * CLA: <code>0x80</code>, INS: <code>0xE6</code>, P1: <code>0x01</code>, P2: <code>0x00</code>.
   * 
   * @return APDU command
   */
  public static ApduCommand clearFileSystemCommand() {
    return new ApduCommand(PROPRIATARY_CLASS, INS_FS_OPS, FILESYSTEM_CLEAR_P1, EMPTY_PARAM,
        NO_ANSWER_EXPECTED);
  }

  /**
   * Create initialize file system command.
   * <p>
   * (<code>CLA: </code><code>0x80</code>, INS: <code>0xE6</code>, P1: <code>0x00</code>, P2:
   * <code>0x00</code>. 
   *
   * @param tlvConfig TLV config data
   * @return create APDU command
   */
  public static ApduCommand initializeFileSystemCommand(byte[] tlvConfig) {
    return new ApduCommand(PROPRIATARY_CLASS, INS_FS_OPS, FILESYSTEM_INIT_P1, EMPTY_PARAM,
        tlvConfig, NO_ANSWER_EXPECTED);
  }

  /**
   * Create and TLV encode an object identifier.
   * 
   * @param objectIdentifier the object identifier to encode
   * @param isRelativeOid if <code>true</code>, the relative OID tag (<code>0x0D</code>) will be
   *        added to the AID data. If <code>false</code>, the complete OID tag
   *        (<code>0x06</code>) will be added to the TLV data.
   * @return TLV encoded object identifier
   */
  private static byte[] createOidData(byte[] objectIdentifier, boolean isRelativeOid) {
    byte[] oidTagBytes = new byte[1];
    oidTagBytes[0] = isRelativeOid ? RELATIVE_OID_TAG : FULL_OID_TAG;

    byte[] oidData;
    if (objectIdentifier != null && objectIdentifier.length > 0) {
      oidData =
          new FluentOutputStream().write(oidTagBytes).write((byte) objectIdentifier.length)
              .write(objectIdentifier).toByteArray();
    } else {
      throw new IllegalArgumentException("No data supplied");
    }
    return oidData;
  }
}
