/*
 * Holder for endpoint info, session settings, API configuration and a secure-element object. The
 * constructor stores the four references as given, without null checks, in final fields. Each
 * getter returns one of them unchanged.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;

public class EndpointConfig {
    private final EndpointInfo endpointInfo;
    private final SessionSettings sessionState;
    private final ApiConfiguration apiConfiguration;
    private final SeosSecureElement credentials;

    public EndpointConfig(EndpointInfo endpointInfo, SessionSettings sessionState, ApiConfiguration apiConfiguration, SeosSecureElement credentials) {
        this.endpointInfo = endpointInfo;
        this.sessionState = sessionState;
        this.apiConfiguration = apiConfiguration;
        this.credentials = credentials;
    }

    public EndpointInfo getEndpointInfo() {
        return endpointInfo;
    }

    public SessionSettings getSessionState() {
        return sessionState;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public SeosSecureElement getCredentials() {
        return credentials;
    }
}
