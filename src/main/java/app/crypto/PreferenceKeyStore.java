package app.crypto;

import android.content.SharedPreferences;

import app.util.StringCipher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceKeyStore {
    private static final String defaultPrefix;

    static {
        defaultPrefix = StringDecoder.decodeSimple("", '\u00d9', '\u0001');
    }

    private final String prefix;
    private final SharedPreferences preferences;

    public PreferenceKeyStore(String prefix, SharedPreferences preferences) {
        this.prefix = prefix;
        this.preferences = preferences;
    }

    public boolean saveValue(final int value) {
        try {
            String storedKey = StringDecoder.decodeSimple("", '\u009c', '\u0005');
            // SharedPreferences methods are looked up by encoded name
            Method readMethod = SharedPreferences.class
                    .getMethod(StringCipher.decode("", '\u00af', '\u0001'), String.class, String.class);
            Object readResult;
            try {
                readResult = readMethod.invoke(preferences, new Object[]{storedKey, ""});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String signatureBlock = (String) readResult;
            String expected = buildKey(value);
            boolean isStale = !signatureBlock.equals(expected);
            if (isStale) {
                Method editMethod = SharedPreferences.class
                        .getMethod(StringCipher.decode("", '\u00f3', '\u0004'));
                Object editor;
                try {
                    editor = editMethod.invoke(preferences, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((SharedPreferences.Editor) editor)
                        .putString(StringDecoder.decodeSimple("", 'x', '\u0002'), expected).commit();
            }
            return isStale;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private String buildKey(final int value) {
        return prefix + "|" + Integer.toString(value);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
