package app.crypto;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

public class DsaPublicKeyEngine extends DsaKey implements ExtendedCipher {
  public KeyBuffer dsaEngine;

  public DsaPublicKeyEngine(short sz) {
    super((byte) 7, sz);
    dsaEngine = new KeyBuffer();
  }

  public DsaPublicKeyEngine(DSAPublicKeyParameters key) {
    this((short) key.getParameters().getP().bitLength());
    setParameters(key);
  }

  @Override
  public void setParameters(CipherParameters key) {
    super.setParameters(key);
    dsaEngine.setValue(((DSAPublicKeyParameters) key).getY());
  }

  @Override
  public void processBlock(byte[] data, short offset, short len) throws StatusWordException {
    dsaEngine.copyIn(data, offset, len);
  }

  @Override
  public short verifyBlock(byte[] data, short offset) {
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
      StatusWordException.throwStatus((short) 2);
    }
    return new DSAPublicKeyParameters(dsaEngine.getValue(),
        ((DSAKeyParameters) super.createParameters()).getParameters());
  }
}
