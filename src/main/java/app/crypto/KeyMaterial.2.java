package app.crypto;

import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;

public interface KeyMaterial {
  void setParameters(CipherParameters params);
  CipherParameters createParameters();
  KeyGenerationParameters generateKeyParameters(SecureRandom rnd);
}
