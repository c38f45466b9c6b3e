package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.StringCipher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;

public class PreferencesQueue extends AbstractQueue<CredentialKey> implements Queue<CredentialKey> {

    public static final String KEY_FIRST = StringDecoder.decodeSimple("", 'R', '\u0005');
    public static final String KEY_SECOND = StringDecoder.decodeTriple("", '\u00e6', 'm', '\u0001');
    public static final String KEY_THIRD = StringDecoder.decodeSimple("", '\\', '\u0002');
    public static final String KEY_FOURTH = StringDecoder.decodeSimple("", '@', '\0');

    private final Context context;

    public PreferencesQueue(Context context) {
        this.context = context;
    }

    @Override
    public Iterator<CredentialKey> iterator() {
        return this.isEmpty()
                ? Collections.<CredentialKey>emptyList().iterator()
                : Arrays.asList(this.peek()).iterator();
    }

    @Override
    public int size() {
        try {
            SharedPreferences preferences = this.getPreferences();
            String key = StringDecoder.decodeSimple("", '\u00f6', '\u0005');
            Method reflected = SharedPreferences.class
                    .getMethod(StringCipher.decodeSimple("", '\u009a', '\u0001'), String.class, String.class);
            Object result;
            try {
                result = reflected.invoke(preferences, new Object[]{key, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (String) result == null ? 0 : 1;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean offer(CredentialKey value) {
        try {
            if (null == value)
                throw new IllegalArgumentException(StringDecoder.decodeSimple("",
                        'q', '\u0005'));

            if (!this.isEmpty())
                return false;

            SharedPreferences preferences = this.getPreferences();
            Method reflected = SharedPreferences.class
                    .getMethod(StringCipher.decodeTriple("", '\u00ab', '\u00cb', '\0'));
            Object editor;
            try {
                editor = reflected.invoke(preferences, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor)
                    .putString(StringDecoder.decodeSimple("",
                            '2', '\u0005'), value.getSerialNumber())
                    .putString(StringDecoder.decodeSimple("",
                            '\u00b7', '\0'), value.getKeyId())
                    .putString(StringDecoder.decodeSimple("",
                            '\u00b2', '\u0005'), value.getType().toString())
                    .commit();

            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public CredentialKey poll() {
        try {
            final CredentialKey peek = this.peek();

            if (peek != null) {
                SharedPreferences preferences = this.getPreferences();
                Method reflected = SharedPreferences.class
                        .getMethod(StringCipher.decodeTriple("", 'D', ':', '\0'));
                Object editor;
                try {
                    editor = reflected.invoke(preferences, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((SharedPreferences.Editor) editor)
                        .remove(StringDecoder.decodeSimple("",
                                '\u00fb', '\u0005'))
                        .remove(StringDecoder.decodeTriple("",
                                '\u00dd', '\u009c', '\u0001'))
                        .commit();
            }

            return peek;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public CredentialKey peek() {
        try {
            SharedPreferences preferences = this.getPreferences();
            String idKey = StringDecoder.decodeTriple("", '\u00c4', '\u00a8', '\0');
            Method reflected = SharedPreferences.class
                    .getMethod(StringCipher.decodeSimple("", '\u00c1', '\0'), String.class, String.class);
            Object result;
            try {
                result = reflected.invoke(preferences, new Object[]{idKey, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String id = (String) result;

            SharedPreferences secretPreferences = this.getPreferences();
            String secretKey = StringDecoder.decodeSimple("", '\u0019', '\u0002');
            Method secretReflected = SharedPreferences.class
                    .getMethod(StringCipher.decodeTriple("", '-', '\u00f2', '\u0003'), String.class, String.class);
            Object secretResult;
            try {
                secretResult = secretReflected.invoke(secretPreferences, new Object[]{secretKey, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String secret = (String) secretResult;

            SharedPreferences methodPreferences = this.getPreferences();
            String methodKey = StringDecoder.decodeSimple("", '\u00dd', '\u0003');
            Method methodReflected = SharedPreferences.class
                    .getMethod(StringCipher.decodeSimple("", '\u0084', '\u0005'), String.class, String.class);
            Object methodResult;
            try {
                methodResult = methodReflected.invoke(methodPreferences, new Object[]{methodKey, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String method = (String) methodResult;

            return id != null
                    ? new CredentialKey(secret, id, ConnectionInfo.HttpMethod.fromString(method))
                    : null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void clear() {
        try {
            SharedPreferences preferences = this.getPreferences();
            Method reflected = SharedPreferences.class
                    .getMethod(StringCipher.decodeSimple("", '\u00c0', '\u0005'));
            Object editor;
            try {
                editor = reflected.invoke(preferences, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor)
                    .clear()
                    .commit();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public SharedPreferences getPreferences() throws Throwable {
        Context context = this.context;
        String name = StringDecoder.decodeTriple("", 'u', '2', '\u0001');
        Method reflected = Context.class
                .getMethod(StringCipher.decodeSimple("", '\u00ff', '\u0003'), String.class, int.class);
        Object result;
        try {
            result = reflected.invoke(context, new Object[]{name, 0});
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return (SharedPreferences) result;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
