/*
 * Splits a raw APDU response into its trailing two-byte status word and any data before it, and
 * can rebuild the same bytes on demand. Equality and hashing both use the hex of toBytes, so two
 * results are equal when their data followed by status serialize the same way.
 */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;

/**
 * ISO 7816-4 APDU result
 */
public final class ApduResult {

  private static final int STATUS_WORD_LENGTH = 2;

  private StatusWord status;
  private byte[] data;

  /**
   * New result from byte array.
   * 
   * @param in byte array with status word at end, and data to field.
   */
  public ApduResult(byte[] in) {
    // Null or one-byte input leaves both status and data null, and exactly two bytes gives a
    // status with null data. For example, {0x01, 0x02, 0x90, 0x00} yields data {0x01, 0x02} and a
    // status parsed from {0x90, 0x00}.
    if (in != null) {
      if (in.length >= STATUS_WORD_LENGTH) {
        int pos = in.length - STATUS_WORD_LENGTH;
        byte[] sw = new byte[STATUS_WORD_LENGTH];
        System.arraycopy(in, pos, sw, 0, sw.length);
        status = StatusWord.parse(sw);
      }
      if (in.length > STATUS_WORD_LENGTH) {
        data = new byte[in.length - STATUS_WORD_LENGTH];
        System.arraycopy(in, 0, data, 0, data.length);
      }
    }
  }

  public ApduResult(StatusWord status, byte[] data) {
    // The given array is stored without copying, unlike data(), which hands out a copy.
    this.data = data;
    this.status = status;
  }

  public ApduResult(StatusWord status) {
    this.status = status;
  }

  public static ApduResult parseHexString(String hex) {
    return new ApduResult(HexUtils.toBytes(hex));
  }

  public boolean isValidStatus() {
    return StatusWord.NO_ERROR.equals(status);
  }

  public boolean isMoreDataStatus() {
    return StatusWord.BYTES_REMAINING.equals(status);
  }

  public boolean isFileNotFoundStatus() {
    return StatusWord.FILE_NOT_FOUND.equals(status);
  }

  /**
   * A null status also counts as an error, since neither status comparison matches null.
   */
  public boolean isErrorStatus() {
    return !isValidStatus() && !isMoreDataStatus();
  }

  public boolean hasData() {
    return data != null;
  }
 
  public StatusWord status() {
    return status;
  }

  public byte[] data() {
    return ArrayUtils.copy(data);
  }

  public String dataToHexString() {
    if (hasData()) {
      return HexUtils.toHex(this.data);
    }
    return null;
  }

  public String toHexString() {
    return HexUtils.toHex(this.toBytes());
  }

  public byte[] toBytes() {
    // Data is written before the status, which is the reverse of how the byte-array constructor
    // splits its input.
    FluentOutputStream fos = new FluentOutputStream();
    if (hasData()) {
      fos.write(data);
    }
    if (status != null) {
      fos.write(status.toBytes());
    }
    return fos.toByteArray();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ApduResult)) {
      return false;
    }

    ApduResult that = (ApduResult) o;
    return this.toHexString().equals(that.toHexString());
  }

  @Override
  public int hashCode() {
    return this.toHexString().hashCode();
  }

  @Override
  public String toString() {
    return this.toHexString();
  }
}
