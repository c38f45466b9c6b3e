package app.crypto;

/**
 * Hidden-string helper: every call site passes its text already hidden. Each member hands back the string it is
 * given; the keys select nothing here.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String s, char key, char cipherNumber) {
        return s;
    }

    public static String decode(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String decodeKeyed(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String decodePair(String s, char key, char cipherNumber) {
        return s;
    }

    public static String decodeSimple(String s, char key, char cipherNumber) {
        return s;
    }

    public static String decodeTriple(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String decodeWithOffset(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String decodeWithSeed(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String unscramble(String s, char key, char cipherNumber) {
        return s;
    }
}
