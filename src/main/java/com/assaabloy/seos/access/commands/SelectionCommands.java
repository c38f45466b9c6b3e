package com.assaabloy.seos.access.commands;

import app.crypto.SecureChannel;

import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.auth.SymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * A class providing factory methods for creating selection and authentication commands.
 */
public final class SelectionCommands {

    private SelectionCommands() {
    }

    /**
     * Creates a command to select the SEOS application by its AID.
     * @return a newly created command to select SEOS application.
     */
    public static Command<Void> selectSeosByAID() {
        return new SelectSeosAID();
    }

    /**
     * Creates a command to select the GDF.
     * @return a newly created command to select the GDF.
     */
    public static Command<Void> selectGdf() {
        return new SelectGdf();
    }

    /**
     * Creates a command to select the GDF using a command with privacy.
     * @param keyset the privacy keyset
     * @return a newly created command to select the GDF.
     */
    public static Command<SelectionResult> selectGdfWithPrivacy(PrivacyKeyset keyset) {
        return new SelectGdfWithPrivacy(keyset);
    }

    /**
     * Creates a command to select an <i>Application Data Field</i> (ADF) using the specified OIDs and command with privacy.
     * @param privacyKeyset the privacy keyset
     * @param oid the first OID used to select the ADF
     * @param otherOids the other OIDs used to select the ADF
     * @return a newly created command to select an ADF.
     */
    public static Command<SelectionResult> selectAdfWithPrivacy(PrivacyKeyset privacyKeyset, Oid oid, Oid... otherOids) {
        return new SelectAdfWithPrivacy(privacyKeyset, oid, otherOids);
    }

    /**
     * Creates a command to select an <i>Application Data Field</i> (ADF) using the specified OIDs using an administrative select command with privacy.
     * @param privacyKeyset the privacy keyset
     * @param oid the first OID used to select the ADF
     * @param otherOids the other OIDs used to select the ADF
     * @return a newly created command to select an ADF.
     */
    public static Command<SelectionResult> extendedSelectAdfWithPrivacy(PrivacyKeyset privacyKeyset, Oid oid, Oid... otherOids) {
        return new AdminSelectAdfWithPrivacy(privacyKeyset, oid, otherOids);
    }

    /**
     * Creates a command for the {@code Get Challenge} part of the authentication using keys in the specified keyset.
     * @param keyset the keyset used for authentication
     * @return a newly created command for the Get Challenge.
     */
    public static Command<byte[]> generalAuthenticateGetChallenge(SymmetricAuthenticationKeyset keyset) {
        return new GetChallenge(keyset);
    }

    /**
     * Creates a command for the Pseudo Random {@code Get Challenge} using the specified keyset and counter value.
     * The response cryptogram is checked against the counter value.
     * @param keyset the keyset used for authentication
     * @return a newly created command for the Get Challenge.
     */
    public static Command<byte[]> generalAuthenticatePseudoRandomGetChallenge(SymmetricAuthenticationKeyset keyset, short counter, SelectionResult selectionResult) {
        return new PseudoRandomGetChallenge(keyset, counter, selectionResult);
    }

    /**
     * Creates a command for the {@code Mutual Authentication} using the specified authentication keyset and challenge data.
     * @param keyset the keyset used for authentication
     * @return a newly created command for the Mutual Authentication.
     */
    public static Command<SecureChannel> generalAuthenticateMutualAuthentication(SymmetricAuthenticationKeyset keyset, byte[] dynamicAuthenticationData, SelectionResult selectionResult, boolean useGdf) {
        return new MutualAuthentication(keyset, dynamicAuthenticationData, selectionResult, useGdf);
    }

    /**
     * Creates a command for the {@code Pseudo Random Authentication} using the specified authentication keyset.
     * @param keyset the keyset used for authentication
     * @return a newly created command for the Pseudo Random Authentication.
     */
    public static Command<SecureChannel> generalAuthenticatePseudoRandomAuthentication(SymmetricAuthenticationKeyset keyset, int randomId, SelectionResult selectionResult, boolean allowGdfAuthentication) {
        return new PseudoRandomAuthentication(keyset, randomId, selectionResult, allowGdfAuthentication);
    }
}
