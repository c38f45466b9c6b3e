package app.crypto;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import app.util.StringCipher;

import java.lang.reflect.InvocationTargetException;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedPrefsStore implements CryptoListener {
    public static int guardA = 92;
    public static int guardB = 1;
    public static int guardC = 0;
    public static int guardD = 2;

    private static final Logger LOG = LoggerFactory.getLogger(SharedPrefsStore.class);

    static {
        if ((((guardA + guardB) * guardA) % guardD) != guardC) {
            guardA = 16;
            guardC = getGuardOffset();
        }
    }

    // shared instance, reset before each use
    private static final Checksum checksum = new Adler32();

    private final SecureBlockCodec codec;
    private final SharedPreferences preferences;
    private final ConnectionCallback timingListener;

    private long lastChecksum = 0;

    public SharedPrefsStore(SecureBlockCodec codec, SharedPreferences preferences, ConnectionCallback timingListener) {
        this.codec = codec;
        this.preferences = preferences;
        this.timingListener = timingListener;
    }

    @Override
    public DataBlocks getSession() {
        try {
            final byte[][] header;
            if (hasStoredValue(preferences)) {
                LOG.debug(StringDecoder.decodeTriple("", 'm', 'V', '\u0003'));
                long startTime = SystemClock.elapsedRealtime();
                final String app = (String) SharedPreferences.class.getMethod(StringCipher.encodeInterned("", '\u000e', '\u0002'), String.class, String.class).invoke(preferences, StringDecoder.decodeSimple("", 's', '\u0005'), null);
                lastChecksum = preferences.getLong(StringDecoder.decodeTriple("", '·', '¸', '\u0000'), 0);
                if (((guardA * (guardA + guardB)) % getGuardModulus()) != 0) {
                    guardA = getGuardOffset();
                    guardB = 83;
                }
                EncryptedPayload appData = new EncryptedPayload(
                        (String) SharedPreferences.class.getMethod(StringCipher.encodeInternedTriple("", '\u00ed', '\u0007', '\u0003'), String.class, String.class).invoke(preferences, StringDecoder.decodeSimple("", 'È', '\u0003'), null),
                        EncryptedPayload.Kind.PRIMARY,
                        (String) SharedPreferences.class.getMethod(StringCipher.encodeInterned("", '\u00b1', '\u0003'), String.class, String.class).invoke(preferences, StringDecoder.decodeSimple("", '8', '\u0002'), null),
                        EncryptedPayload.Kind.PRIMARY,
                        app);

                header = codec.encryptToBlocks(appData);

                long time = SystemClock.elapsedRealtime() - startTime;
                timingListener.onMessage(new IntKeyPair((int)time));

                byte[] arr2 = null;
                String app2 = (String) SharedPreferences.class.getMethod(StringCipher.encodeInterned("", '\u008b', '\u0001'), String.class, String.class).invoke(preferences, StringDecoder.decodeSimple("", 'ï', '\u0000'), null);
                String app2Salt = (String) SharedPreferences.class.getMethod(StringCipher.encodeInternedTriple("", '\'', 'V', '\u0003'), String.class, String.class).invoke(preferences, StringDecoder.decodeTriple("", '\u0084', '\u00a0', '\u0001'), null);
                if (app2 != null) {
                    EncryptedPayload certs = new EncryptedPayload(
                            app2,
                            EncryptedPayload.Kind.SECONDARY,
                            app2Salt,
                            EncryptedPayload.Kind.SECONDARY,
                            app);
                    arr2 = codec.encryptData(certs);
                }
                return new DataBlocks(header, arr2);
            } else {
                LOG.debug(StringDecoder.decodeSimple("", '©', '\u0004'));
            }
            return new DataBlocks(null, null);
        } catch (InvocationTargetException e) {
            throw sneakyThrow(e.getCause());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static int getGuardModulus() {
        return 2;
    }

    public static int getGuardOffset() {
        return 18;
    }

    @Override
    public boolean verify(byte[][] blocks) {
        long checksum = checksum(blocks);
        if (lastChecksum != checksum) {
            writeEntries(blocks, checksum, preferences, codec, timingListener);
            LOG.debug(StringDecoder.decodeSimple("", '\u008e', '\u0001'));
            lastChecksum = checksum;
            while (true) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        try {
            LOG.debug(StringDecoder.decodeSimple("", 'd', '\u0005'));
            SharedPreferences.Editor editor = (SharedPreferences.Editor) SharedPreferences.class.getMethod(StringCipher.encodeInterned("", '\u001e', '\u0005')).invoke(preferences);
            editor.clear().commit();
            codec.close();
            if ((((guardA + guardB) * guardA) % guardD) != getGuardZero()) {
                guardA = getGuardOffset();
                guardC = 90;
            }
        } catch (InvocationTargetException e) {
            throw sneakyThrow(e.getCause());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static int getGuardZero() {
        return 0;
    }

    public static boolean writeEntries(byte[][] blocks, long checksum, SharedPreferences preferences, SecureBlockCodec codec, ConnectionCallback timingListener) {
        try {
            String pin = (String) SharedPreferences.class.getMethod(StringCipher.encodeInternedTriple("", '\u0091', '5', '\u0001'), String.class, String.class).invoke(preferences, StringDecoder.decodeTriple("", '÷', 'ß', '\u0000'), null);
            long time = SystemClock.elapsedRealtime();
            byte[] pinData = null;
            String pinVersion = (String) SharedPreferences.class.getMethod(StringCipher.encodeInternedTriple("", '\u0097', '3', '\u0003'), String.class, String.class).invoke(preferences, StringDecoder.decodeSimple("", 'm', '\u0003'), null);
            if (pinVersion != null) {
                EncryptedPayload unpacked = new EncryptedPayload(
                        pinVersion,
                        EncryptedPayload.Kind.SECONDARY,
                        (String) SharedPreferences.class.getMethod(StringCipher.encodeInterned("", '|', '\u0003'), String.class, String.class).invoke(preferences, StringDecoder.decodeTriple("", 'z', 'H', '\u0003'), null),
                        EncryptedPayload.Kind.SECONDARY,
                        pin);
                pinData = codec.encryptData(unpacked);
            }
            if ((((guardA + guardB) * guardA) % guardD) != guardC) {
                guardA = getGuardOffset();
                guardC = 38;
            }
            String app = codec.lookupKey(pin);
            EncryptedPayload container = codec.decryptFromBlocks(blocks, app);
            long time2 = SystemClock.elapsedRealtime();
            int sessionSize = (int)(time2 - time);
            LOG.debug(StringDecoder.decodeTriple("", '°', 'Å', '\u0000'), sessionSize);
            SharedPreferences.Editor editor = (SharedPreferences.Editor) SharedPreferences.class.getMethod(StringCipher.encodeInterned("", '\u000b', '\u0000')).invoke(preferences);
            editor.putString(StringDecoder.decodeTriple("", '±', 'Û', '\u0003'), container.getValue(EncryptedPayload.Kind.PRIMARY));
            editor.putString(StringDecoder.decodeSimple("", '·', '\u0000'), container.getSalt(EncryptedPayload.Kind.PRIMARY));
            editor.putString(StringDecoder.decodeSimple("", 'à', '\u0000'), app);
            editor.putLong(StringDecoder.decodeSimple("", '\u008c', '\u0005'), checksum);
            if (pinData != null) {
                try {
                    EncryptedPayload payload = codec.encrypt(pinData, app);
                    editor.putString(StringDecoder.decodeSimple("", 'Ú', '\u0000'), payload.getCipherText());
                    editor.putString(StringDecoder.decodeSimple("", 'r', '\u0002'), payload.getIv());
                } catch(ApiException e) {
                    throw new RuntimeException(StringDecoder.decodeSimple("", 'Ý', '\u0000'), e);
                }
            }
            boolean result = editor.commit();
            int diff2 = (int) (SystemClock.elapsedRealtime() - time2);
            timingListener.onMessage(new WriteTiming(sessionSize, diff2));
            LOG.debug(StringDecoder.decodeTriple("", 'A', '!', '\u0002'), diff2);
            return result;
        } catch (InvocationTargetException e) {
            throw sneakyThrow(e.getCause());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static int getGuardOne() {
        return 1;
    }

    private boolean hasStoredValue(SharedPreferences preferences) throws Throwable {
        if ((String) SharedPreferences.class.getMethod(StringCipher.encodeInternedTriple("", '\u00b5', '>', '\u0002'), String.class, String.class).invoke(preferences, StringDecoder.decodeSimple("", '\u0087', '\u0005'), null) != null) {
            if ((((guardA + getGuardOne()) * guardA) % guardD) != guardC) {
                guardA = getGuardOffset();
                guardC = 61;
            }
            return true;
        }
        return false;
    }

    public static long checksum(byte[]... arrays) {
        long result;
        checksum.reset();
        for (byte[] array: arrays) {
            if ((((guardA + getGuardOne()) * guardA) % guardD) != guardC) {
                guardA = 51;
                guardC = getGuardOffset();
            }
            checksum.update(array, 0, array.length);
        }
        result = checksum.getValue();

        return result;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
