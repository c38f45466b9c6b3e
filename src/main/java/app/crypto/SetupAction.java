/*
 * Runs a setup step as a Seos command. It builds a path from the applet id, instance id and stored
 * token, then issues a body-less GET request through the given connection.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class SetupAction extends SeosCommandHandler {
    public SetupAction(String persoPackageId, String opaqueToken, SessionSettings sessionState, ConnectionInfo apiConfiguration, SeosSecureElement vault, MobileKeysCallback callback, ConnectionCallback connectionCallback) {
        super(persoPackageId, opaqueToken, sessionState, apiConfiguration, vault, callback, connectionCallback);
    }

    @Override
    public HttpResponse sendCommand(ConnectionInfo apiConfiguration) throws SeosException2 {
        String uri = StringFormats.formatTripleLabeled(getAppletId(), getInstanceId(), getStoredToken());
        // The body argument is null because a GET sends no payload, and the response is returned
        // to the base handler unchanged.
        return apiConfiguration.requestWithType(uri, null, ConnectionInfo.HttpMethod.GET);
    }
}
