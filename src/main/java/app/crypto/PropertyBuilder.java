package app.crypto;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.Map;
import java.util.TreeMap;

public final class PropertyBuilder {
    private static final String blankValue = StringTable.decodeSimple("", '\u0007', '\u0005');
    private static final String issuerIdValue = StringTable.decodeSimple("", '\u0019', '\u0002');
    private static final String ssdDiversificationData = null;

    private PropertyBuilder() {
    }

    public static Map<EndpointApiProperty, String> createProperties(EndpointConfig config, ApplicationProperty... appProperties) {
        return buildProperties(config.getEndpointInfo(), config.getSessionState(), config.getApiConfiguration(), appProperties);
    }

    public static Map<EndpointApiProperty, String> buildProperties(EndpointInfo maybeEndpointInfo, SessionSettings deviceInfo, ApiConfiguration apiConfiguration, ApplicationProperty[] appProperties) {
        Map<EndpointApiProperty, String> properties = new TreeMap<>();
        putConfigurationProperties(apiConfiguration, properties);
        putApplicationProperties(appProperties, properties);
        putDeviceProperties(deviceInfo, properties);
        putEndpointProperties(maybeEndpointInfo, properties);
        putStaticProperties(properties);
        return properties;
    }

    private static void putStaticProperties(Map<EndpointApiProperty, String> properties) {
        properties.put(EndpointApiProperty.SECURE_ELEMENT_TYPE, StringTable.decodeSimple("", '<', '\u0000'));
        properties.put(EndpointApiProperty.SSD_DIVERSIFICATION_DATA, ssdDiversificationData);
        properties.put(EndpointApiProperty.SECURE_ELEMENT_ISSUER_ID, StringTable.decodeSimple("", '\u0092', '\u0002'));
    }

    private static void putConfigurationProperties(ApiConfiguration apiConfiguration, Map<EndpointApiProperty, String> properties) {
        properties.put(EndpointApiProperty.APPLICATION_VERSION, apiConfiguration.applicationDescription());
        properties.put(EndpointApiProperty.APPLICATION_ID, apiConfiguration.applicationId());
    }

    private static void putApplicationProperties(ApplicationProperty[] appProperties, Map<EndpointApiProperty, String> properties) {
        if (appProperties != null) {
            for (ApplicationProperty property : appProperties) {
                if (property.key() == ApplicationProperty.Key.PUSH_ID) {
                    properties.put(EndpointApiProperty.PUSH_ID, property.value());
                }
            }
        }
    }

    private static void putDeviceProperties(SessionSettings deviceInfo, Map<EndpointApiProperty, String> properties) {
        properties.put(EndpointApiProperty.OS_VERSION, deviceInfo.getOsVersion());
        properties.put(EndpointApiProperty.PUSH_PROVIDER, deviceInfo.getBaseUrl());
        properties.put(EndpointApiProperty.BLE_CAPABILITY, Boolean.toString(deviceInfo.isDebugMode()));
        properties.put(EndpointApiProperty.HCE_CAPABILITY, Boolean.toString(deviceInfo.isLogEnabled()));
        properties.put(EndpointApiProperty.NFC_CAPABILITY, Boolean.toString(false));
        properties.put(EndpointApiProperty.OPEN_MOBILE_API, deviceInfo.getSessionKey());
        properties.put(EndpointApiProperty.DEVICE_MANUFACTURER, deviceInfo.getProtocolName());
        properties.put(EndpointApiProperty.DEVICE_MODEL, deviceInfo.getHostUrl());
        properties.put(EndpointApiProperty.SIM_OPERATOR, deviceInfo.getCertificate());
        properties.put(EndpointApiProperty.ROOT_DETECTED, Boolean.toString(deviceInfo.isConnected()));
        properties.put(EndpointApiProperty.MOBILE_SDK_VERSION, deviceInfo.getReaderName());
        properties.put(EndpointApiProperty.ACCESS_TOKEN, deviceInfo.getReaderId());
    }

    private static void putEndpointProperties(EndpointInfo endpointInfo, Map<EndpointApiProperty, String> properties) {
        if (endpointInfo != null) {
            properties.put(EndpointApiProperty.HASH_ALG, String.valueOf(endpointInfo.getHashAlgorithm().algorithmId()));
            properties.put(EndpointApiProperty.ENC_ALG, String.valueOf(endpointInfo.getEncryptionAlgorithm().algorithmId()));
            properties.put(EndpointApiProperty.FILE_SYSTEM_SIZE, endpointInfo.getAllocatedFileSystemSize());
            properties.put(EndpointApiProperty.SEOS_VERSION, endpointInfo.getEndpointAppVersion());
            properties.put(EndpointApiProperty.TOOLS_VERSION, endpointInfo.getToolsVersion());
            properties.put(EndpointApiProperty.FILE_SYSTEM_VERSION, endpointInfo.getFileSystemVersion());
            if (!endpointInfo.isPersonalized()) {
                properties.put(EndpointApiProperty.SNMP_USERNAME, endpointInfo.getUsername());
            }
            if (endpointInfo.getSeosId() != null && !endpointInfo.getSeosId().equals(StringTable.decodeTriple("", '\u00cf', '\u009f', '\u0002'))) {
                properties.put(EndpointApiProperty.ENDPOINT_ID, endpointInfo.getSeosId());
            }
        }
    }
}
