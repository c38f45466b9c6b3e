package app.crypto;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * A ciphertext with its nonce and the name of the key it was made under. Stored as two texts: the
 * encodings below say how each was written; the getters without one use Base64.
 */
public class EncryptedPayload {

    public enum Encoding { BASE64 }

    public enum Kind { PRIMARY, SECONDARY, PLAIN, ENCODED }

    private final byte[] ciphertext;
    private final byte[] nonce;
    private final String token;

    public EncryptedPayload(byte[] ciphertext, byte[] nonce, String token) {
        this.ciphertext = ciphertext;
        this.nonce = nonce;
        this.token = token;
    }

    public EncryptedPayload(String ciphertext, Kind ciphertextKind, String nonce, Kind nonceKind, String token) {
        this(decode(ciphertext, ciphertextKind), decode(nonce, nonceKind), token);
    }

    public EncryptedPayload(String ciphertext, Encoding ciphertextEncoding, String nonce, Encoding nonceEncoding) {
        this(decode(ciphertext, ciphertextEncoding), decode(nonce, nonceEncoding), null);
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public String getToken() {
        return token;
    }

    public String getCipherText() {
        return encode(ciphertext, Encoding.BASE64);
    }

    public String getIv() {
        return encode(nonce, Encoding.BASE64);
    }

    public String getValue(Kind kind) {
        return encode(ciphertext, kind);
    }

    public String getSalt(Kind kind) {
        return encode(nonce, kind);
    }

    // The primary (and newly encoded) entries are written in hex, the others in Base64.
    private static boolean isHex(Enum<?> encoding) {
        return encoding == Kind.PRIMARY || encoding == Kind.ENCODED;
    }

    private static byte[] decode(String text, Enum<?> encoding) {
        if (text == null) {
            return null;
        }
        return isHex(encoding) ? Hex.decode(text) : Base64.decode(text);
    }

    private static String encode(byte[] data, Enum<?> encoding) {
        if (data == null) {
            return null;
        }
        return isHex(encoding) ? Hex.toHexString(data) : Base64.toBase64String(data);
    }
}
