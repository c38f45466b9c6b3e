/*
 * Extends ChannelState with Bouncy Castle parameter handling: setting cipher parameters, creating
 * them, and building key-generation parameters from a given SecureRandom.
 */
package app.crypto;

import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;

public interface KeyMaterial extends ChannelState {
  void setParameters(CipherParameters params);
  CipherParameters createParameters();
  KeyGenerationParameters generateKeyParameters(SecureRandom rnd);
}
