package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.TerminalAkeParameters;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * Creates the mutual authentication of a session.
 */
public final class MutualAuthenticationFactory {

    private MutualAuthenticationFactory() {
    }

    /**
     * @param symmetric true for symmetric mutual authentication, false for AKE
     * @return the authentication template
     */
    public static MutualAuthenticationTemplate createTemplate(boolean symmetric, Session session,
            SymmetricKeyPair kekKeyPair, AuthenticationKeyset authenticationKeyset, SelectionResult selectionResult,
            boolean useTestVectors, boolean terminalPrivacyDisabled, boolean useDynamicKek) {
        if (symmetric) {
            return new SymmetricAuthentication(session, kekKeyPair, authenticationKeyset, selectionResult, useTestVectors);
        }
        return new AsymmetricAuthentication(session, kekKeyPair, authenticationKeyset, terminalPrivacyDisabled,
                useDynamicKek);
    }

    /**
     * AKE in terminal mode: the terminal session and the card session authenticate through each other.
     */
    public static MutualAuthenticationTemplate createTerminalAuthentication(Session terminalSession,
            SymmetricKeyPair kekKeyPair, Session cardSession, TerminalAkeParameters parameters) {
        return new TerminalAsymmetricAuthentication(terminalSession, kekKeyPair, cardSession, parameters);
    }
}
