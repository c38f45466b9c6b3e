package app.crypto;

/**
 * Hidden-string helper: every call site passes its text already hidden. Each member hands back the string it is
 * given; the keys select nothing here.
 */
public final class usssuu {

    private usssuu() {
    }

    public static String b041004100410А0410АА(String s, char key, char cipherNumber) {
        return s;
    }

    public static String b0410АА04100410АА(String s, char key, char key2, char cipherNumber) {
        return s;
    }
}
