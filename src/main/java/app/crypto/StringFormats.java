package app.crypto;

public class StringFormats {
    private StringFormats() {
    }

    public static String formatTriple(String a, String b, String c) {
        return String.format(StringDecoder.decodeSimple("", 'K', '\u0004'), a, b, c);
    }

    public static String formatTripleAlt(String a, String b, String c) {
        return String.format(StringDecoder.decodeTriple("", '\u00a1', 'X', '\0'), a, b, c);
    }

    public static String formatQuad(String prefix, String top, String note, String bottom) {
        String noteLabel = note != null ? StringDecoder.decodeSimple("", '\u00c4', '\0') + note : "";
        return String.format(StringDecoder.decodeSimple("", '\b', '\u0001'), prefix, top, noteLabel, bottom);
    }

    public static String formatPair(String left, String right) {
        return String.format(StringDecoder.decodeTriple("", 'H', '\u00c2', '\0'), left, right);
    }

    public static String formatQuadAlt(String primary, String secondary, String counter, String message) {
        String extra = counter != null ? StringDecoder.decodeTriple("", '\u0094', 'l', '\u0002') + counter : "";
        return String.format(StringDecoder.decodeTriple("", '\u0016', '\u0084', '\u0001'), primary, secondary, extra, message);
    }

    public static String formatTripleLabeled(String firstLabel, String secondLabel, String content) {
        return String.format(StringDecoder.decodeTriple("", '|', 't', '\0'), firstLabel, secondLabel, content);
    }

    public static String formatPairAlt(String key, String value) {
        return String.format(StringDecoder.decodeSimple("", '\u00c0', '\u0004'), key, value);
    }
}
