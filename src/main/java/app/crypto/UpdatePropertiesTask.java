package app.crypto;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.UpdateProperties;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.Adler32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePropertiesTask implements OutcomeProvider {
    private static final Logger log = LoggerFactory.getLogger(HttpTransport.class);
    private final ConnectionInfo client;
    private final MobileKeysCallback callback;
    private final EndpointConfig storage;
    private final ApplicationProperty[] appProperties;

    public UpdatePropertiesTask(ConnectionInfo client, MobileKeysCallback callback, EndpointConfig storage, ApplicationProperty ...appProperties) {
        this.client = client;
        this.callback = callback;
        this.storage = storage;
        this.appProperties = appProperties;
    }

    @Override
    public OutcomeResult createOutcome() {
        Map<EndpointApiProperty, String> properties = PropertyBuilder.buildProperties(storage.getEndpointInfo(), storage.getSessionState(),
                storage.getApiConfiguration(), appProperties);
        long calculatedChecksum = computeChecksum(properties);

        // properties are only sent when their checksum differs from the stored one
        if (storage.getSessionState().getChecksum() != calculatedChecksum) {
            try {
                String jsonProperties = new Gson().toJson(new UpdateProperties().withProperties(properties));

                String url = buildDownloadUrl();
                HttpResponse resp = client.requestWithType(url, jsonProperties, ConnectionInfo.HttpMethod.POST);

                if (!resp.isSuccess()) {
                    return new CallbackOutcome(
                            callback, new ApiException(InternalErrorCode.INTERNAL_ERROR, ((((((StringTable.decodeTriple("", '\u00ee', 'w', '\u0003') + resp.getStatusCode()) + StringTable.decodeTriple("", '\\', ',', '\u0001')) + resp.getBody()))))));
                }

                storage.getSessionState().setChecksum(calculatedChecksum);
                if (storage.getEndpointInfo().isPersonalized()) {
                    storage.getSessionState().setIntervalFor(storage.getEndpointInfo().getSeosId(), System.currentTimeMillis());
                }
            } catch (SeosException2 ex) {
                log.warn(ex.getMessage());
                return new CallbackOutcome(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, ex));
            }
        }

        return new CallbackOutcome(callback);
    }

    private String buildDownloadUrl() {
        return StringFormats.formatTriple(
            storage.getEndpointInfo().getDirectDownloadURL(),
            storage.getEndpointInfo().getSeosId(),
            storage.getSessionState().getReaderId());
    }

    private long computeChecksum(Map<EndpointApiProperty, String> properties) {
        Adler32 crc = new Adler32();

        for(String val: properties.values())
            if(val != null && !val.isEmpty())
                crc.update(val.getBytes(Charset.forName(StringTable.decodeSimple("", '\u009e', '\0'))));

        return crc.getValue();
    }
}
