/*
 * Selects the global ADF, asking for a response, under a privacy keyset. The reply goes to
 * PrivacyUtils with the same keyset to obtain a SelectionResult, and the command opts out of
 * secure messaging.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.util.HexUtils;

class SelectGdfWithPrivacy implements Command<SelectionResult> {

    private final PrivacyKeyset privacyKeyset;

    SelectGdfWithPrivacy(PrivacyKeyset privacyKeyset) {
        this.privacyKeyset = privacyKeyset;
    }

    @Override
    public ApduCommand createCommand(SelectionResult previousCommandResult) {
        // The previous selection result is ignored; only the keyset's key reference goes into the
        // APDU.
        return SeosApduFactory.selectGlobalAdfWithResponseCommand(privacyKeyset.keyReference());
    }

    @Override
    public SelectionResult parseResponse(byte[] responseBytes) {
        return PrivacyUtils.parseSelectResponse(privacyKeyset, responseBytes);
    }

    @Override
    public boolean supportsSecureMessaging() {
        return false;
    }

    @Override
    public String toString() {
        // The key reference is rendered as hex through HexUtils.
        return "Select GDF with Privacy {privacyKeyset=" + HexUtils.toHex(privacyKeyset.keyReference()) + '}';
    }

}
