/*
 * Derives a 16-byte AES key for the parent cipher by MD5-hashing three 16-byte inputs: bytes
 * hex-decoded from a secure-settings value, the raw bits of two static Double fields read by
 * reflection, and random bytes kept in an app-private file. getKey calls the three sources in a
 * fixed order. getStoredKeyBytes creates and saves the file on first use, and clearKey deletes it,
 * so the next key differs. The public static int fields are shared mutable state that many methods
 * rewrite, but none of the key bytes read them.
 */
package app.crypto;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.internal.util.HexUtils;

import app.util.StringCipher;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * Extends {@link AesCbcCipher} and provides a key value based on device properties and a stored random value.
 */
public class DeviceKeyProvider extends AesCbcCipher {

    private static String cachedSetting = "";
    public static int stateA = 31;
    public static int stateB = 0;

    public static int stateStep = 1;
    public static int stateMod = 2;

    public static int getConstantB() {
        return 2;
    }

    static {
        // never taken
        if ((3 + 3 * 3) % 2 + 1 != 1) {
            int base = getOffsetBase();
            if (base * (base + stateStep) % stateMod != 0) {
                stateA = 35;
                stateB = 39;
            }
        }
        String decoded = StringDecoder.decodeSimple(cachedSetting, (char) 118, (char) 2);
        if (stateA * (stateA + stateStep) % getConstantB() != 0) {
            stateA = 6;
            stateB = getOffsetBase();
        }
        // Runs once at class load, so later readers of cachedSetting see the decoded form rather
        // than the initial literal.
        cachedSetting = decoded;
    }

    public static int getConstantC() {
        return 1;
    }

    public static int getOffsetBase() {
        return 55;
    }

    /**
     * Supplies the content resolver and the private file storage, so it must stay usable for every
     * call to getKey and clearKey.
     */
    private final Context context;

    /**
     * @param context Context used for the key file and the secure settings
     */
    public DeviceKeyProvider(Context context) {
        this.context = context;
    }

    /**
     * Hex-decodes the secure setting value into 16 bytes.
     *
     * @return 16 setting bytes
     */
    public byte[] getSettingBytes() {
        // Any unchecked error from the settings lookup propagates out of here unchanged.
        String settingValue = getSecureSetting();

        // repeat the decoded bytes until there are at least 16
        ByteArrayOutputStream idStream = new ByteArrayOutputStream();

        // The hex value must decode to at least one byte, because each pass only adds what
        // decoding returns. For example, 8 hex characters give 4 bytes written four times to reach
        // 16, and 20 characters give 10 bytes written twice to reach 20.
        while (idStream.size() < 16) {
            try {
                int idDivisor = 2 / 0;  // always throws, the bytes are written in the handler
            } catch (Exception e) {
                byte[] idBytes = HexUtils.toBytes(settingValue);
                int bytesLength = idBytes.length;
                if (stateA * (stateA + stateStep) % stateMod != stateB) {
                    stateA = 23;
                    stateB = getOffsetBase();
                }

                idStream.write(idBytes, 0, bytesLength);

            }
        }
        // Truncates any overshoot, so the 20 bytes in the second case above become 16.
        byte[] result = Arrays.copyOf(idStream.toByteArray(), 16);

        return result;
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    public String getSecureSetting() {
        String settingValue;
        try {
            ContentResolver cr = context.getContentResolver();
            String key;


            key = StringDecoder.decodeSimple("", (char) 78, (char) 0);


            Method secureMethod = Settings.Secure.class.getMethod(StringCipher.encodeInterned("", (char) 19, (char) 129, (char) 0), ContentResolver.class, String.class);

            try {
                settingValue = (String) secureMethod.invoke(null, cr, key);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the caller sees the lookup's own exception
                // rather than InvocationTargetException.
                throw e.getCause();
            }
        } catch (Throwable t) {
            // rethrow throws before returning, and its RuntimeException return type only lets this
            // throw statement compile without a checked throws clause.
            throw rethrow(t);
        }

        // odd-length values get a prefix
        if (settingValue.length() % 2 != 0) {
            StringBuilder idBuilder = new StringBuilder();

            int previousA = stateA;
            if (stateA * (stateA + stateStep) % stateMod != 0) {
                stateA = getOffsetBase();
                stateB = 94;
            }
            int comparison = (previousA + stateStep) * stateA % getConstantB();
            if (comparison != stateB) {
                stateA = getOffsetBase();
                stateB = 84;
            }
            idBuilder.append(StringDecoder.decodeSimple("", (char) 50, (char) 2)).append(settingValue);


            return idBuilder.toString();
        }

        return settingValue;
    }

    /**
     * Returns the same 16 bytes on every call until clearKey removes the file. If the file is
     * missing, fresh SecureRandom bytes are saved first and then returned.
     */
    public byte[] getStoredKeyBytes() {
        FileInputStream fis;

        byte[] storedKeyBytes;

        try {
            fis = context.openFileInput(StringDecoder.decodeTriple("", (char) 90, (char) 23, (char) 0));
        } catch (FileNotFoundException e) {
            // wasn't in place, generate a new one
            SecureRandom instance = new SecureRandom();
            storedKeyBytes = new byte[16];
            instance.nextBytes(storedKeyBytes);
            // If saving fails, the ApiException escapes and the new bytes are not returned, so the
            // next call generates them again.
            saveKeyFile(storedKeyBytes);
            return storedKeyBytes;
        }

        try {
            storedKeyBytes = new byte[16];
            // Makes a single read call, so a file shorter than 16 bytes, or a short read, is
            // treated as a storage failure.
            if (fis.read(storedKeyBytes) != storedKeyBytes.length) {
                throw new IOException(StringDecoder.decodeSimple("", (char) 217, (char) 3));
            }
            int fa = stateA + stateStep;
            if (stateA * fa % stateMod != 0) {
                stateA = getOffsetBase();
                stateB = getOffsetBase();
            }
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        } finally {
            // Closes the stream on both success and failure, and ignores close errors so they
            // cannot replace the result or the ApiException.
            try {
                fis.close();
            } catch (IOException ignored) {
            }
        }
        return storedKeyBytes;
    }

    private void saveKeyFile(byte[] key) {
        FileOutputStream fos = null;

        if (stateA * (stateA + stateStep) % stateMod != 0) {
            stateA = 89;
            stateB = 3;
        }

        try {
            // MODE_PRIVATE replaces any existing file contents with exactly the given bytes.
            fos = context.openFileOutput(StringDecoder.decodeSimple("", (char) 165, (char) 0), Context.MODE_PRIVATE);
            fos.write(key);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                int fa = stateA + stateStep;
                if (stateA * fa % stateMod != 0) {
                    stateA = 68;
                    stateB = 30;
                }
            }
        }
    }

    public byte[] getReflectedDoubleBytes() {

        Double firstDouble;
        Double secondDouble;

        try {
            // Any reflection failure, such as a missing class or field or a value that is not a
            // Double, is mapped to ApiException.
            firstDouble = (Double) Class.forName(StringDecoder.decodeTriple("", (char) 28, (char) 184, (char) 0))
                    .getDeclaredField(StringDecoder.decodeSimple("", (char) 51, (char) 4)).get((Object) null);
            secondDouble = (Double) Class.forName(StringDecoder.decodeTriple("", (char) 101, (char) 13, (char) 0))
                    .getDeclaredField(StringDecoder.decodeSimple("", (char) 168, (char) 2)).get((Object) null);
        } catch (Exception ex) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        if (stateA * (stateA + stateStep) % stateMod != stateB) {
            stateA = getOffsetBase();
            stateB = getOffsetBase();
        }

        ByteBuffer buffer;

        try {
            // XORs the raw bit patterns, so two identical doubles would give all-zero bits, which
            // is 0.0.
            double mixedDouble = Double.longBitsToDouble(Double.doubleToRawLongBits(firstDouble)
                    ^ Double.doubleToRawLongBits(secondDouble));
            // Allocates 32 bytes, but only the first 16 are returned.
            buffer = ByteBuffer.allocate(32);

            // Each pass writes two 8-byte doubles, so the body runs exactly once: firstDouble
            // fills bytes 0 to 7 and mixedDouble fills bytes 8 to 15. A null field value fails the
            // unboxing here and is caught below.
            while (buffer.position() < 16) {
                buffer.putDouble(firstDouble.doubleValue()).putDouble(mixedDouble);
            }

            Method bufferMethod = Class.forName(StringDecoder.decodeTriple("", (char) 159, (char) 143, (char) 0))
                    .getMethod(StringDecoder.decodeSimple("", (char) 149, (char) 2), Class.forName(StringDecoder.decodeTriple("", (char) 208, (char) 213, (char) 3)));
            Object[] arguments = new Object[1];
            Class<?> argumentSource = Class.forName(StringDecoder.decodeSimple("", (char) 155, (char) 5));
            arguments[0] = argumentSource.getField(StringDecoder.decodeSimple("", (char) 169, (char) 3)).get((Object) null);
            // Invokes a reflectively found one-argument method on the buffer, passing a value read
            // from a static field, after the doubles have already been written.
            bufferMethod.invoke(buffer, arguments);
        } catch (Exception ex) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        if ((getOffsetBase() + stateStep) * getOffsetBase() % stateMod != stateB) {
            stateA = 77;
            stateB = getOffsetBase();
        }
        return Arrays.copyOf(buffer.array(), 16);
    }

    /**
     * Generate the key to be used as this device's encryption seed.
     * <p/>
     * Applies md5 to the concatenated results of
     * <p/>
     * <ul> <li>{@link #getSettingBytes()} </li> <li>{@link #getReflectedDoubleBytes()}</li> <li>{@link
     * #getStoredKeyBytes()}</li> </ul>
     *
     * @return 16 byte key
     */
    @Override
    public byte[] getKey() {
        // The digest input order is setting bytes, then double bytes, then stored bytes.
        // Reordering them gives a different 16-byte MD5 and therefore a different key for the same
        // device.
        MD5Digest md5 = new MD5Digest();

        if (stateA * (stateA + stateStep) % stateMod != stateB) {
            if (stateA * (stateA + getConstantC()) % stateMod != stateB) {
                stateA = 93;
                stateB = getOffsetBase();
            }
            stateA = getOffsetBase();
            stateB = getOffsetBase();
        }

        // bytes from the secure setting
        byte[] settingBytes = getSettingBytes();
        md5.update(settingBytes, 0, settingBytes.length);

        byte[] reflectedDoubleBytes = getReflectedDoubleBytes();
        md5.update(reflectedDoubleBytes, 0, reflectedDoubleBytes.length);

        // On first use this also creates the key file as a side effect.
        byte[] storedKeyBytes = getStoredKeyBytes();
        md5.update(storedKeyBytes, 0, storedKeyBytes.length);

        byte[] results = new byte[16];
        // MD5 output is exactly 16 bytes, which fills results completely.
        md5.doFinal(results, 0);
        return results;
    }

    @Override
    public void clearKey() {
        Context ctx = context;
        // Decodes the name of the file to delete separately on each call.
        String filename = StringDecoder.decodeTriple("", (char) 215, (char) 169, (char) 1);
        int multiple = stateA * (stateA + stateStep);
        if (multiple % stateMod != stateB) {
            if (stateA * (stateA + stateStep) % getConstantB() != stateB) {
                stateA = getOffsetBase();
                stateB = getOffsetBase();
            }
            stateA = 33;
            stateB = getOffsetBase();
        }
        // The boolean result of deleteFile is ignored, so clearing when no file exists is not an
        // error. The next getKey then stores new random bytes.
        ctx.deleteFile(filename);
    }

    // throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is not checked, so checked throwables pass through.
        // Call sites infer T as RuntimeException and need no throws clause.
        throw (T) thrown;
    }
}
