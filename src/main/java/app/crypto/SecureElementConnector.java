package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import app.util.StringCipher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementConnector {
    private static final Logger LOG = LoggerFactory.getLogger(SecureElementConnector.class);
    private final Context context;

    public SecureElementConnector(Context context) {
        this.context = context;
    }

    public SecureElementConnection createConnection(ConnectionCallback connectionCallback) {

        DeviceKeyProvider deviceKeyProvider = new DeviceKeyProvider(context);
        SharedPreferences preferences = getPreferences(context);

        // Devices from Android 6.0 on keep their keys in the preferences-backed storage
        SecureBlockCodec keyStorage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LOG.debug(StringDecoder.decodeSimple("", '\u001c', '\0'));
            keyStorage = new PreferenceStorage(preferences);
        } else {
            LOG.debug(StringDecoder.decodeTriple("", '8', 'v', '\u0001'));
            keyStorage = new SecureChannel4(deviceKeyProvider);
        }
        SharedPrefsStore store = new SharedPrefsStore(keyStorage, preferences, connectionCallback);
        return new SeosSecureElementConnection(new SeosAppletSession(deviceKeyProvider), store);
    }

    public SharedPreferences getPreferences(Context applicationContext) {
        try {
            String preferencesName = StringDecoder.decodeSimple("", '\u00b3', '\0');
            int modeValue = 0;
            // The Context method is looked up by name at runtime
            Method method = Context.class.getMethod(
                    StringCipher.decode("", '\u0096', '\u0004'), String.class, int.class);
            try {
                return (SharedPreferences) method.invoke(applicationContext, preferencesName, modeValue);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
