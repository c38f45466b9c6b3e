/*
 * Computes and checks block-cipher CBC-MACs with Bouncy Castle's CBCBlockCipherMac, where a
 * numeric mode chosen at construction fixes the tag length and padding. A BlockCipherSpec key must
 * be bound first, through writeField (key only) or writeData (key plus an IV from the caller's
 * buffer). Both build a fresh MAC and set the initialized flag that every other operation checks.
 * Data can be fed in pieces with readBytes and is finished by transform, which returns the tag, or
 * by verify, which compares it with a given one. Both reset the MAC afterwards so the same key
 * serves the next message.
 */
package app.crypto;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class CbcMacSigner extends CipherChannel {
  /**
   * Rebuilt on each key binding and stays null until writeField or writeData succeeds.
   */
  public Mac mac;
  public BlockCipherPadding padding;
  public byte mode;
  /**
   * Tag length in bits; CBCBlockCipherMac emits macBits / 8 bytes, e.g. 4 bytes for modes 1, 3, 5
   * and 7.
   */
  public short macBits;
  /**
   * Set once a key has been bound and never cleared; later bindings simply replace mac.
   */
  public boolean initialized;
  
  public CbcMacSigner(byte mode) {
    this.mode = mode;
    // the mode selects the MAC length in bits and the padding
    switch (mode) {
    // Modes 1, 3, 5 and 7 give 32-bit tags and modes 2, 4, 6 and 8 give 64-bit tags. A null
    // padding (modes 1, 2 and 18) leaves the last block to the MAC's own handling, and the length
    // checks in transform and verify apply only to modes 1 and 2.
    case 1:
      macBits = 32;
      padding = null;
      break;
    case 2:
      macBits = 64;
      padding = null;
      break;
    case 3:
      macBits = 32;
      padding = new ZeroBytePadding();
      break;
    case 4:
      macBits = 64;
      padding = new ZeroBytePadding();
      break;
    case 5:
      macBits = 32;
      padding = new ISO7816d4Padding();
      break;
    case 6:
      macBits = 64;
      padding = new ISO7816d4Padding();
      break;
    case 7:
      macBits = 32;
      padding = new PKCS7Padding();
      break;
    case 8:
      macBits = 64;
      padding = new PKCS7Padding();
      break;
    case 18:
      macBits = 128;
      padding = null;
      break;
    // Any other mode number is refused with STATUS_NO_SUCH_ALGORITHM, leaving mac and padding
    // unset.
    default:
      StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
      break;
    }
  }
  
  @Override
  public void writeField(ChannelState data, byte len) throws StatusWordException {
    // A null or not-ready key gives STATUS_UNINITIALIZED_KEY, and a key that is not a
    // BlockCipherSpec gives STATUS_ILLEGAL_VALUE.
    if (data == null) {
      StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
    }
    if (!data.isReady()) {
      StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
    }
    if (!(data instanceof BlockCipherSpec)) {
      StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
    }
    BlockCipherSpec key = (BlockCipherSpec)data;
    // A new engine and MAC for each binding discard any data fed under the previous key; init here
    // gets the key parameters alone, with no explicit IV.
    mac = new CBCBlockCipherMac(key.createEngine(), macBits, padding);
    mac.init(((BlockCipherSpec) data).createParameters());
    initialized = true;

  }
  
  @Override
  public void writeData(ChannelState data, byte len, byte[] value, short offset, short dataLen) throws StatusWordException {
    if (data == null) {
      StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
    }
    if (!data.isReady()) {
      StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
    }
    if (!(data instanceof BlockCipherSpec)) {
      StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
    }
    // The IV must be exactly one cipher block long, e.g. 8 bytes for a 64-bit block cipher; any
    // other dataLen is refused before the MAC is rebuilt.
    if (dataLen != ((BlockCipherSpec) data).createEngine().getBlockSize()) {
      StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
    }
    BlockCipherSpec key = (BlockCipherSpec)data;
    mac = new CBCBlockCipherMac(key.createEngine(), macBits, padding);
    // The IV is taken from value[offset .. offset+dataLen) and wrapped around the key parameters.
    mac.init(new ParametersWithIV(key.createParameters(), value, offset, dataLen));
    initialized = true;
  }
  
  @Override
  public short readLength() throws StatusWordException {
    if (!initialized) {
      StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);
    }
    // Reports the tag length in bytes, i.e. macBits / 8, e.g. 16 for mode 18.
    return (short)mac.getMacSize();
  }
  
  @Override
  public byte readFlag() {
    return mode;
  }
  
  @Override
  public void readBytes(byte[] data, short offset, short len) throws StatusWordException {
    if (!initialized) {
      StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);
    }
    // Only accumulates data; a later transform or verify appends its own input after this data and
    // produces the tag.
    mac.update(data, offset, len);
  }
  
  @Override
  public short transform(byte[] data, short offset, short len, byte[] out, short outOff) throws StatusWordException {
    if (!initialized) {
      StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);
    }
    // Modes 1 and 2 have no padding, so this call's len must be a multiple of 8, e.g. 12 is
    // refused. Data already fed through readBytes is not counted in this check.
    if ((mode == 2 || mode == 1) && len % 8 != 0) {
      StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
    }
    mac.update(data, offset, len);
    // doFinal writes macBits / 8 bytes at out[outOff] and returns that count; reset then readies
    // the same key for the next message.
    short outLen = (short)mac.doFinal(out, outOff);
    mac.reset();
    return outLen;
  }

  @Override
  public boolean verify(byte[] data, short offset, short len, byte[] sig, short sigOff,
      short sigLen) throws StatusWordException {
    if (!initialized) {
      StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);
    }
    if ((mode == 2 || mode == 1) && len % 8 != 0) {
      StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
    }
    mac.update(data, offset, len);
    // Scratch buffer sized to the tag, e.g. 8 bytes for mode 4.
    byte[] hash = CardBuffers.newByteArray((short)(macBits / 8), (byte) 1);
    mac.doFinal(hash, 0);
    mac.reset();
    // A signature of any other length is rejected without comparing bytes; otherwise the computed
    // tag must match sig byte for byte.
    return sigLen == hash.length
        && ByteArrayUtils.compareBytes(hash, (short)0, sig, sigOff, (short)hash.length) == 0;
  }
}
