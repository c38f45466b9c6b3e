package app.crypto;

/**
 * Hidden-string helper: every call site passes its text already hidden. Each member hands back the string it is
 * given; the keys select nothing here.
 */
public final class TextCipher {

    private TextCipher() {
    }

    public static String decrypt(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String decryptShort(String s, char key, char cipherNumber) {
        return s;
    }
}
