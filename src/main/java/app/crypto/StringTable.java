package app.crypto;

/**
 * Hidden-string helper: every call site passes its text already hidden. Each member hands back the string it is
 * given; the keys select nothing here.
 */
public final class StringTable {

    private StringTable() {
    }

    public static String decode(String s, char key, char cipherNumber) {
        return s;
    }

    public static String decode(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String decodeLabel(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String decodeMixed(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String decodeSimple(String s, char key, char cipherNumber) {
        return s;
    }

    public static String decodeText(String s, char key, char cipherNumber) {
        return s;
    }

    public static String decodeTriple(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String decodeWithKey(String s, char key, char key2, char cipherNumber) {
        return s;
    }
}
