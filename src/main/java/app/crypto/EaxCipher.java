/*
 * Encrypts and decrypts byte arrays with AES in EAX mode through Bouncy Castle cipher stream
 * wrappers, and fills byte arrays from SecureRandom. Decrypt succeeds only when given the same key
 * and nonce used to encrypt. Stream failures are rethrown as ApiException with a storage
 * encryption or decryption error code.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class EaxCipher {
    private EaxCipher() {}

    // AES in EAX mode with a 128-bit authentication tag
    public static byte[] encrypt(byte[] plain, byte[] key, byte[] nonce) {
        AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        // The 128-bit tag makes the output 16 bytes longer than the plaintext, so 10 plain bytes
        // yield 26 output bytes.
        cipher.init(true, new AEADParameters(new KeyParameter(key), 128, nonce));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        CipherOutputStream cos = new CipherOutputStream(os, cipher);
        try {
            cos.write(plain);
            // Closing the cipher stream finishes EAX processing and appends the tag, so the buffer
            // is only complete after this call.
            cos.close();
            os.close();
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        return os.toByteArray();
    }

    // Reverses encrypt; a failed tag check surfaces as an IOException from the stream
    public static byte[] decrypt(byte[] cipherData, byte[] key, byte[] nonce) {
        AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        cipher.init(false, new AEADParameters(new KeyParameter(key), 128, nonce));

        ByteArrayInputStream is = new ByteArrayInputStream(cipherData);

        try {
            CipherInputStream cis = new CipherInputStream(is, cipher);
            return readAll(cis);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The stream may return fewer than 16 bytes per read, so only the returned count is copied
        // each time.
        byte[] buf = new byte[16];
        int read;

        while (-1 != (read = is.read(buf))) {
            baos.write(buf, 0, read);
        }

        is.close();
        baos.close();

        return baos.toByteArray();
    }

    public static byte[] randomBytes(int len) {
        byte[] bytes = new byte[len];
        // A len of zero gives an empty array, and a negative len throws before any random bytes
        // are drawn.
        SecureRandom rnd = new SecureRandom();
        rnd.nextBytes(bytes);
        return bytes;
    }
}
