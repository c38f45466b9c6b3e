package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

/**
 * What the SDK knows of the device (its build and capabilities) and what it keeps for the endpoint in its
 * preferences: the invitation code in use, the last server sync of each endpoint, the checksum of the properties
 * last sent, the access token and the last error.
 */
public class DeviceInfo implements SessionSettings {

    private static final String PREFERENCES_NAME = "mobilekeys_device_info";
    private static final String KEY_ALIAS = "invitation_code";
    private static final String KEY_DIRECT_DOWNLOAD_URL = "direct_download_url";
    private static final String KEY_INTERVAL = "last_sync_";
    private static final String KEY_CHECKSUM = "properties_checksum";
    private static final String KEY_TIMEOUT = "timeout_millis";
    private static final String KEY_BLE = "ble_capability";
    private static final String KEY_READER_ID = "access_token";
    private static final String KEY_LAST_ERROR = "last_error";
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    private final Context context;
    private final SharedPreferences preferences;

    public DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = sharedPreferences(this.context);
    }

    /**
     * @return the preferences the SDK keeps its device and endpoint values in
     */
    public static SharedPreferences sharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void addListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public String getAuthToken() {
        return getReaderId();
    }

    // the SDK's version, from the manifest of its archive
    @Override
    public String getReaderName() {
        return MobileKeysApi.class.getPackage().getImplementationVersion();
    }

    // BLE capability
    @Override
    public boolean isDebugMode() {
        return preferences.getBoolean(KEY_BLE, BleSupportHelper.supportsBle(context));
    }

    @Override
    public void setDebugMode(boolean enabled) {
        preferences.edit().putBoolean(KEY_BLE, enabled).apply();
    }

    // HCE capability
    @Override
    public boolean isLogEnabled() {
        return NfcSupportHelper.supportsNfc(context);
    }

    // NFC permission granted
    @Override
    public boolean isRetryEnabled() {
        return NfcSupportHelper.hasNfcPermission(context);
    }

    // NFC radio on
    @Override
    public boolean isSecureMode() {
        return NfcSupportHelper.isNfcEnabled(context);
    }

    // Open Mobile API (a SIM secure element reachable)
    @Override
    public String getSessionKey() {
        return Boolean.toString(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SE_OMAPI_UICC));
    }

    @Override
    public String getProtocolName() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getHostUrl() {
        return Build.MODEL;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // SIM operator
    @Override
    public String getCertificate() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null ? telephonyManager.getSimOperatorName() : null;
    }

    // push provider: the SDK registers with none
    @Override
    public String getBaseUrl() {
        return null;
    }

    // root detected
    @Override
    public boolean isConnected() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setTimeoutMillis(long timeoutMillis) {
        preferences.edit().putLong(KEY_TIMEOUT, timeoutMillis).apply();
    }

    @Override
    public long getTimeoutMillis() {
        return preferences.getLong(KEY_TIMEOUT, 0);
    }

    // forgets the error of the last transaction before a new one
    @Override
    public void clearCache() {
        preferences.edit().remove(KEY_LAST_ERROR).apply();
    }

    @Override
    public void setAlias(String alias) {
        preferences.edit().putString(KEY_ALIAS, alias).apply();
    }

    // the endpoint server's URL for the endpoint set up last
    @Override
    public void storeDirectDownloadUrl(String url) {
        preferences.edit().putString(KEY_DIRECT_DOWNLOAD_URL, url).apply();
    }

    // the invitation code of the last setup
    @Override
    public String getConfigJson() {
        return preferences.getString(KEY_ALIAS, null);
    }

    // the last server sync of an endpoint, -1 if none
    @Override
    public long getIntervalFor(String settingKey) {
        return preferences.getLong(KEY_INTERVAL + settingKey, -1);
    }

    @Override
    public void setIntervalFor(String settingKey, long intervalMillis) {
        preferences.edit().putLong(KEY_INTERVAL + settingKey, intervalMillis).apply();
    }

    @Override
    public String getSettingsJson() {
        return new JSONObject(preferences.getAll()).toString();
    }

    @Override
    public void clearSetting(String settingKey) {
        preferences.edit().remove(KEY_INTERVAL + settingKey).apply();
    }

    @Override
    public String getReaderId() {
        return preferences.getString(KEY_READER_ID, null);
    }

    // the setup request calls this when there is no access token: makes and stores one
    @Override
    public String getLastError() {
        String token = UUID.randomUUID().toString();
        preferences.edit().putString(KEY_READER_ID, token).apply();
        return token;
    }

    @Override
    public boolean isReaderReady() {
        return getReaderId() != null;
    }

    // when the application was last installed or updated
    @Override
    public long getLastUpdateTime() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public long getChecksum() {
        return preferences.getLong(KEY_CHECKSUM, 0);
    }

    @Override
    public void setChecksum(long checksum) {
        preferences.edit().putLong(KEY_CHECKSUM, checksum).apply();
    }
}
