package app.crypto;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

/**
 * DSA public key: keeps Y where DsaSigner keeps X.
 */
public class DsaPublicKeyEngine extends DsaSigner implements ExtendedCipher {

  public DsaPublicKeyEngine(short sz) {
    super((byte) 7, sz);
  }

  public DsaPublicKeyEngine(DSAPublicKeyParameters key) {
    this((short) key.getParameters().getP().bitLength());
    setParameters(key);
  }

  @Override
  public void setParameters(CipherParameters key) {
    DSAPublicKeyParameters publicKey = (DSAPublicKeyParameters) key;
    super.setParameters(new DSAPrivateKeyParameters(publicKey.getY(), publicKey.getParameters()));
  }

  @Override
  public void processBlock(byte[] data, short offset, short len) throws StatusWordException {
    writeBytes(data, offset, len);
  }

  @Override
  public short verifyBlock(byte[] data, short offset) {
    return readShort(data, offset);
  }

  @Override
  public CipherParameters createParameters() {
    DSAKeyParameters key = (DSAKeyParameters) super.createParameters();
    return new DSAPublicKeyParameters(dsaEngine.getValue(), key.getParameters());
  }
}
