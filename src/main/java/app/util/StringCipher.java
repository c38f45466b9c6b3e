/*
 * Shifts each char of a string inside its own zone (1 to 0x7f, 0 with 0x80 to 0x7ff, or 0x800 to
 * 0xffff) by an amount built from one or two key chars and the char's position, keeping the length
 * and each char's zone. encode and encodePair first call initCiphers, which builds six one-key and
 * four two-key ciphers once and shuffles each list with a Random from the current seed;
 * cipherNumber then indexes that list. Since each zone wraps modulo its size, the adding cipher
 * with the same keys undoes the matching subtracting one. Either entry point returns an empty
 * string if the lookup or the transform throws.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class StringCipher {

    /**
     * Filled and shuffled by the first initCiphers call and null before it, so encode and
     * encodePair call initCiphers before reading them.
     */
    private static ArrayList<SingleKeyCipher> singleKeyCiphers ;
    private static ArrayList<PairKeyCipher> pairKeyCiphers ;
    /**
     * Seeds the Random that orders both cipher lists, so the same seed gives the same mapping from
     * cipherNumber to cipher.
     */
    private static int seed = 53;
    /**
     * True until the first initCiphers run clears it; later runs skip the whole build.
     */
    private static boolean initialized = true;

    public static void setSeed(int seedValue) {
        // Any value outside 0 to 128 falls back to 0. The seed only matters if set before the
        // first encode or encodePair call, since the lists are shuffled once.
        if (seedValue > 128 || seedValue < 0) {
            seedValue = 0;
        }
        seed = seedValue;
    }

    /**
     * Being synchronized, concurrent first calls build and shuffle the lists only once; the flag
     * is cleared before the build starts.
     */
    private synchronized static void initCiphers() {
        if(initialized) {
            initialized = false;
            singleKeyCiphers = new ArrayList<StringCipher.SingleKeyCipher>(7);
            pairKeyCiphers = new ArrayList<StringCipher.PairKeyCipher>(4);

            singleKeyCiphers.add(new SubtractKeyIndexCipher());
            singleKeyCiphers.add(new SubtractDoubleKeyIndexCipher());
            singleKeyCiphers.add(new SubtractTripleKeyIndexCipher());
            singleKeyCiphers.add(new AddKeyIndexCipher());
            singleKeyCiphers.add(new AddDoubleKeyIndexCipher());
            singleKeyCiphers.add(new AddTripleKeyIndexCipher());

            pairKeyCiphers.add(new SubtractIndexAddKeyCipher());
            pairKeyCiphers.add(new AddIndexSubtractKeyCipher());
            pairKeyCiphers.add(new SubtractIndexSubtractKeyCipher());
            pairKeyCiphers.add(new AddIndexAddKeyCipher());

            // A fresh Random with the same seed for each shuffle makes the order repeatable from
            // run to run.
            Collections.shuffle(singleKeyCiphers,new Random(seed));
            Collections.shuffle(pairKeyCiphers,new Random(seed));
        }
    }


    /**
     * Interns the result so equal encoded strings share one instance; on failure this interns the
     * empty string.
     */
    public static String encodeInterned(String s, char key, char cipherNumber) {
        return encode(s, key, cipherNumber).intern();
    }

    /**
     * Same as encodeInterned, for the two-key ciphers.
     */
    public static String encodePairInterned(String s, char key, char key2, char cipherNumber) {
        return encodePair(s, key, key2, cipherNumber).intern();
    }

    /*
     * The members below are called with text that is already hidden at the call site: each hands back the
     * string it is given.
     */
    public static String encodeInterned(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String encodeInternedTriple(String s, char key, char key2, char cipherNumber) {
        return s;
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

    public static String decodeSimple(String s, char key, char cipherNumber) {
        return s;
    }

    public static String decodeTriple(String s, char key, char key2, char cipherNumber) {
        return s;
    }

    public static String decrypt(String s, char key, char cipherNumber) {
        return s;
    }


    /**
     * takes as input a String s and encodes it using one of the 6 simple substitution ciphers
     * @param s input String
     * @param key char that works as key
     * @param cipherNumber int from 0 to 5
     * @return the encoded string, or an empty string on failure
     */
    public static String encode(String s, char key, char cipherNumber) {
        // Must run before the list is read, since the lists stay null until then.
        initCiphers();
        try {
            // cipherNumber is a char used as a list index, so only 0 to 5 select a cipher; 6 or
            // more throws, and that case, like a null s, ends in the catch.
            return singleKeyCiphers.get(cipherNumber).transform(s, new Character(key));
        } catch (Exception e) {
            return new String("");
        }
    }


    /**
     * takes as input a String s and encodes it using one of the 4 dual substitution ciphers
     * @param s input String
     * @param key char that works as key
     * @param key2 char that works as second key
     * @param cipherNumber int from 0 to 3
     * @return the encoded string, or an empty string on failure
     */
    public static String encodePair(String s, char key, char key2, char cipherNumber) {
        initCiphers();
        try {
            // As in encode, but only indexes 0 to 3 are valid for the four two-key ciphers.
            return pairKeyCiphers.get(cipherNumber).transform(s, new Character(key), new Character(key2));
        } catch (Exception e) {
            return new String("");
        }
    }

    /**
     * Subtracts key plus position. Example with key 1: 'A' (65) at position 0 is compact 64 - 1 =
     * 63, which comes back as '@'; a 0 char gives -1, wrapped to 0x7ff.
     */
    public static class SubtractKeyIndexCipher extends SingleKeyCipher {

        @Override
        public String transform(String source, char secret) {

            // Each input char yields exactly one output value, so the array sized by char count is
            // filled to the end and codePointIndex finishes equal to source.length().
            final int[] codePoints = new int[source.length()];
            final CharCursor input = new CharCursor(source);
            int codePointIndex = 0;

            while(input.hasNext()) {
                // Surrogate halves arrive one at a time and fall in the 16-bit zone, so each is
                // shifted as a lone value.
                int orgCodePoint = input.nextChar();
                // zoneFor picks the zone from the input value, and fromCompact returns a value in
                // that same zone, which lets the opposite cipher find the zone again.
                Zone currentZone = Zone.zoneFor(orgCodePoint);
                // secret is widened to int before adding, and the position term makes equal chars
                // at different places shift by different amounts.
                codePoints[codePointIndex] = currentZone.fromCompact(currentZone.toCompact(orgCodePoint) - (secret + codePointIndex));
                codePointIndex++;
            }
            // Every value built here is at most 0xffff, so each becomes a single char.
            return new String(codePoints, 0, codePointIndex);
        }
    }

    /**
     * Shifts back by twice the key plus the position; AddDoubleKeyIndexCipher with the same key
     * undoes it.
     */
    public static class SubtractDoubleKeyIndexCipher extends SingleKeyCipher {

        @Override
        public String transform(String source, char secret) {

            final int[] codePoints = new int[source.length()];
            final CharCursor input = new CharCursor(source);
            int codePointIndex = 0;

            while(input.hasNext()) {
                int orgCodePoint = input.nextChar();
                Zone currentZone = Zone.zoneFor(orgCodePoint);
                codePoints[codePointIndex] = currentZone.fromCompact(currentZone.toCompact(orgCodePoint) - (secret + secret + codePointIndex));
                codePointIndex++;
            }
            return new String(codePoints, 0, codePointIndex);
        }
    }

    /**
     * Shifts back by three times the key plus the position; AddTripleKeyIndexCipher with the same
     * key undoes it.
     */
    public static class SubtractTripleKeyIndexCipher extends SingleKeyCipher {

        @Override
        public String transform(String source, char secret) {

            final int[] codePoints = new int[source.length()];
            final CharCursor input = new CharCursor(source);
            int codePointIndex = 0;

            while(input.hasNext()) {
                int orgCodePoint = input.nextChar();
                Zone currentZone = Zone.zoneFor(orgCodePoint);
                codePoints[codePointIndex] = currentZone.fromCompact(currentZone.toCompact(orgCodePoint) - (secret + secret + secret + codePointIndex));
                codePointIndex++;
            }
            return new String(codePoints, 0, codePointIndex);
        }
    }

    /**
     * Shifts forward by key plus position and undoes SubtractKeyIndexCipher with the same key: '@'
     * (64) at position 0 with key 1 is compact 63 + 1 = 64, which returns as 'A'.
     */
    public static class AddKeyIndexCipher extends SingleKeyCipher {

        @Override
        public String transform(String source, char secret) {

            final int[] codePoints = new int[source.length()];
            final CharCursor input = new CharCursor(source);
            int codePointIndex = 0;

            while(input.hasNext()) {
                int orgCodePoint = input.nextChar();
                Zone currentZone = Zone.zoneFor(orgCodePoint);
                codePoints[codePointIndex] = currentZone.fromCompact(currentZone.toCompact(orgCodePoint) + (secret + codePointIndex));
                codePointIndex++;
            }
            return new String(codePoints, 0, codePointIndex);
        }
    }

    /**
     * Shifts forward by twice the key plus the position.
     */
    public static class AddDoubleKeyIndexCipher extends SingleKeyCipher {

        @Override
        public String transform(String source, char secret) {

            final int[] codePoints = new int[source.length()];
            final CharCursor input = new CharCursor(source);
            int codePointIndex = 0;

            while(input.hasNext()) {
                int orgCodePoint = input.nextChar();
                Zone currentZone = Zone.zoneFor(orgCodePoint);
                codePoints[codePointIndex] = currentZone.fromCompact(currentZone.toCompact(orgCodePoint) + (secret + secret + codePointIndex));
                codePointIndex++;
            }
            return new String(codePoints, 0, codePointIndex);
        }
    }

    /**
     * Shifts forward by three times the key plus the position.
     */
    public static class AddTripleKeyIndexCipher extends SingleKeyCipher {

        @Override
        public String transform(String source, char secret) {

            final int[] codePoints = new int[source.length()];
            final CharCursor input = new CharCursor(source);
            int codePointIndex = 0;

            while(input.hasNext()) {
                int orgCodePoint = input.nextChar();
                Zone currentZone = Zone.zoneFor(orgCodePoint);
                codePoints[codePointIndex] = currentZone.fromCompact(currentZone.toCompact(orgCodePoint) + (secret + secret + secret + codePointIndex));

                codePointIndex++;
            }
            return new String(codePoints, 0, codePointIndex);
        }
    }

    /**
     * Net shift is further minus (secret + position); AddIndexSubtractKeyCipher with the same two
     * keys undoes it. With secret 5 and further 2, 'A' at position 1 moves by -4 to '='.
     */
    public static class SubtractIndexAddKeyCipher extends PairKeyCipher {
        @Override
        public String transform(String source, char secret, char further) {

            final int[] codePoints = new int[source.length()];
            final CharCursor input = new CharCursor(source);
            int codePointIndex = 0;

            while(input.hasNext()) {
                int orgCodePoint = input.nextChar();
                Zone currentZone = Zone.zoneFor(orgCodePoint);
                codePoints[codePointIndex] = currentZone.fromCompact(currentZone.toCompact(orgCodePoint) - ( secret + codePointIndex) + further );
                codePointIndex++;
            }
            return new String(codePoints, 0, codePointIndex);
        }
    }

    /**
     * Net shift is secret + position - further, the exact opposite of SubtractIndexAddKeyCipher.
     */
    public static class AddIndexSubtractKeyCipher extends PairKeyCipher {
        @Override
        public String transform(String source, char secret, char further) {

            final int[] codePoints = new int[source.length()];
            final CharCursor input = new CharCursor(source);
            int codePointIndex = 0;

            while(input.hasNext()) {
                int orgCodePoint = input.nextChar();
                Zone currentZone = Zone.zoneFor(orgCodePoint);
                codePoints[codePointIndex] = currentZone.fromCompact(currentZone.toCompact(orgCodePoint) + ( secret + codePointIndex) - further );
                codePointIndex++;
            }
            return new String(codePoints, 0, codePointIndex);
        }
    }

    /**
     * Shifts back by secret, position and further together; AddIndexAddKeyCipher with the same
     * keys undoes it.
     */
    public static class SubtractIndexSubtractKeyCipher extends PairKeyCipher {
        @Override
        public String transform(String source, char secret, char further) {

            final int[] codePoints = new int[source.length()];
            final CharCursor input = new CharCursor(source);
            int codePointIndex = 0;

            while(input.hasNext()) {
                int orgCodePoint = input.nextChar();
                Zone currentZone = Zone.zoneFor(orgCodePoint);
                codePoints[codePointIndex] = currentZone.fromCompact(currentZone.toCompact(orgCodePoint) - ( secret + codePointIndex) - further );
                codePointIndex++;
            }
            return new String(codePoints, 0, codePointIndex);
        }
    }

    /**
     * Shifts forward by secret + position + further.
     */
    public static class AddIndexAddKeyCipher extends  PairKeyCipher {
        @Override
        public String transform(String source, char secret, char further) {

            final int[] codePoints = new int[source.length()];
            final CharCursor input = new CharCursor(source);
            int codePointIndex = 0;

            while(input.hasNext()) {
                int orgCodePoint = input.nextChar();
                Zone currentZone = Zone.zoneFor(orgCodePoint);
                codePoints[codePointIndex] = currentZone.fromCompact(currentZone.toCompact(orgCodePoint) + ( secret + codePointIndex) + further );
                codePointIndex++;
            }
            return new String(codePoints, 0, codePointIndex);
        }
    }


    /**
     * Entries of singleKeyCiphers; encode passes the caller's key as the only secret.
     */
    public static abstract class SingleKeyCipher {
        public abstract String transform(String input, char key);
    }


    /**
     * Entries of pairKeyCiphers; encodePair passes key, then key2.
     */
    public static abstract class PairKeyCipher {
        public abstract String transform(String input, char key, char key2);
    }

}
