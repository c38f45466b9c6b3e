package app.crypto;

import android.content.SharedPreferences;

import app.util.StringCipher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceKeyStore2 {
    private static final Logger logger;

    static {
        logger = LoggerFactory.getLogger(PreferenceKeyStore2.class);
    }

    private PreferenceKeyStore2() {
    }

    public static boolean persistSession(SecureBlockCodec encryptor, SecureBlockCodec decryptor, SharedPreferences prefs) {
        logger.debug(StringDecoder.decodeSimple("", '3', '\u0001'), encryptor.getClass().getSimpleName(), decryptor.getClass().getSimpleName());
        String keyId = readString(prefs, StringDecoder.decodeSimple("", '7', '\u0001'), StringCipher.decodeTriple("", '\u00ba', '\u00ce', '\u0000'));
        EncryptedPayload encrypted = new EncryptedPayload(readString(prefs, StringDecoder.decodeSimple("", '\u0003', '\u0000'), StringCipher.decodeSimple("", '\u0092', '\u0003')), EncryptedPayload.Kind.PRIMARY, readString(prefs, StringDecoder.decodeSimple("", '\u000f', '\u0001'), StringCipher.decodeSimple("", '\u00bf', '\u0001')), EncryptedPayload.Kind.PRIMARY, keyId);
        EncryptedPayload newPayload = decryptor.decryptFromBlocks(encryptor.encryptToBlocks(encrypted), keyId);
        SharedPreferences.Editor editor = openEditor(prefs, StringCipher.decodeTriple("", '9', 'E', '\u0003'));
        editor.putString(StringDecoder.decodeTriple("", '\u0085', '\u00ce', '\u0000'), newPayload.getValue(EncryptedPayload.Kind.PRIMARY));
        editor.putString(StringDecoder.decodeTriple("", '\u0093', 'i', '\u0001'), newPayload.getSalt(EncryptedPayload.Kind.PRIMARY));
        editor.putString(StringDecoder.decodeSimple("", '\u00df', '\u0005'), newPayload.getToken());
        String secondaryId = readString(prefs, StringDecoder.decodeSimple("", '\u00d6', '\u0005'), StringCipher.decodeSimple("", '\u00b8', '\u0002'));
        if (secondaryId != null) {
            EncryptedPayload secondaryPayload = new EncryptedPayload(secondaryId, EncryptedPayload.Kind.SECONDARY, readString(prefs, StringDecoder.decodeSimple("", 'e', '\u0002'), StringCipher.decodeSimple("", 'y', '\u0005')), EncryptedPayload.Kind.SECONDARY, keyId);
            EncryptedPayload newSecondaryPayload = decryptor.encrypt(encryptor.encryptData(secondaryPayload), keyId);
            editor.putString(StringDecoder.decodeTriple("", '\u00ce', 'b', '\u0003'), newSecondaryPayload.getCipherText());
            editor.putString(StringDecoder.decodeTriple("", '<', '\u00a7', '\u0001'), newSecondaryPayload.getIv());
        }
        boolean success = editor.commit();
        encryptor.close();
        return success;
    }

    // SharedPreferences methods are looked up by name and invoked reflectively.
    private static String readString(SharedPreferences prefs, String key, String methodName) {
        try {
            Method method = SharedPreferences.class.getMethod(methodName, String.class, String.class);
            try {
                return (String) method.invoke(prefs, new Object[] {key, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static SharedPreferences.Editor openEditor(SharedPreferences prefs, String methodName) {
        try {
            Method method = SharedPreferences.class.getMethod(methodName);
            try {
                return (SharedPreferences.Editor) method.invoke(prefs, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
