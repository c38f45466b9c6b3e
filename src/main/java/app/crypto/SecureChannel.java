/*
 * Contract for a protected command channel: wrapping and unwrapping data, computing and verifying
 * MACs with dispersion data, applying KEK protection to commands, transmitting APDU commands as
 * tag lists, and holding session keys and a result until reset.
 */
package app.crypto;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

public interface SecureChannel {
    void applyKek(KekProtected kekProtectedCommand);

    byte[] wrapData(byte[] plainData);

    byte[] unwrapData(byte[] encryptedData);

    byte[] computeMac(byte[] plainData, byte[] dispersionData);

    byte[] verifyMac(byte[] macedData);

    TagList transmit(ApduCommand command, byte[] dispersionData, Byte expectedLength);

    void onResponse(TagList response, StatusWord status);

    void setSessionKeys(SymmetricKeyPair keyPair);

    void reset();

    SessionEstablishmentResult getSessionResult();
}
