/*
 * Holds a DSA private key, with DsaKey keeping the domain parameters and a KeyBuffer keeping the
 * private value x. x can be set from Bouncy Castle parameters or loaded as raw bytes. The key
 * counts as ready only when both parts are present, and createParameters then joins them into
 * DSAPrivateKeyParameters.
 */
package app.crypto;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;

public class DsaSigner extends DsaKey implements ApduTransport {
  public KeyBuffer dsaEngine;
  
  public DsaSigner(short sz) {
    super((byte) 8, sz);
    dsaEngine = new KeyBuffer();
  }

  protected DsaSigner(byte keyType, short sz) {
    super(keyType, sz);
    dsaEngine = new KeyBuffer();
  }

  public DsaSigner(DSAPrivateKeyParameters key) {
    super(key);
    dsaEngine = new KeyBuffer();
    setParameters(key);
  }

  @Override
  public void setParameters(CipherParameters key) {
    super.setParameters(key);
    // Requires DSAPrivateKeyParameters; any other CipherParameters fails the cast.
    dsaEngine.setValue(((DSAPrivateKeyParameters) key).getX());
  }

  @Override
  public void writeBytes(byte[] data, short offset, short len) throws StatusWordException {
    dsaEngine.copyIn(data, offset, len);
  }

  @Override
  public short readShort(byte[] data, short offset) {
    return dsaEngine.copyTo(data, offset);
  }

  @Override
  public boolean isReady() {
    return super.isReady() && dsaEngine.isInitialized();
  }
  
  @Override
  public void reset() {
    super.reset();
    dsaEngine.clear();
  }

  @Override
  public CipherParameters createParameters() {
    if (!isReady()) {
      StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
    }
    // The domain parameters come from the superclass's parameters and x comes from the buffer.
    return new DSAPrivateKeyParameters(dsaEngine.getValue(),
        ((DSAKeyParameters) super.createParameters()).getParameters());
  }
}
