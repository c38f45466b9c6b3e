package com.assaabloy.mobilekeys.api.secureelement;

/**
 * What an uninstall that completes later needs: the token of the request and the acknowledgement to send.
 */
public class AsynchronousUninstallParameters {

    private final String token;
    private final String acknowledgement;

    public AsynchronousUninstallParameters(String token, String acknowledgement) {
        this.token = token;
        this.acknowledgement = acknowledgement;
    }

    public String getToken() {
        return token;
    }
}
