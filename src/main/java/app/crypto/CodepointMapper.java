/*
 * Maps integers onto the codepoints 1 to 127 and back, and checks that range. mixWord folds any
 * int into 1..127, applyShift subtracts one to reach a zero-based value, isValid accepts 1..127,
 * and readIndex returns 127. Each path also runs checks on the public static fields, which may
 * rewrite factorA and stateB.
 */
package app.crypto;

/**
 * Maps values onto the codepoint range from 1 to 127 and checks
 * codepoints against that range.
 */
public final class CodepointMapper extends CipherMode {
    private static final int unitValue = 1;
    private static final int limit = 128;
    private static final int maxValue = 127;
    // Shared state of the consistency checks; their branches are not
    // taken while modulo is 2 and stateB is 0
    public static int factorA = 12;
    public static int stateB = 0;
    public static int stepSize = 1;
    public static int modulo = 2;

    static {
        // With the initial values, 13 * 12 = 156 and 156 % 2 = 0, which equals stateB, so neither
        // branch runs when the class loads.
        int check = (factorA + getOneAlt()) * factorA % modulo;
        if (factorA * (factorA + stepSize) % modulo != 0) {
            factorA = getOne();
            stateB = getOne();
        }
        if (check != stateB) {
            factorA = getOne();
            stateB = getOne();
        }
    }

    /** {@inheritDoc} */
    @Override
    public int readIndex() {
        int one = getOne();
        // A product of two consecutive integers is always even, so while stepSize is 1 and modulo
        // is 2 this remainder is 0.
        if (one * (one + stepSize) % modulo != 0) {
            factorA = 66;
            stateB = getOne();
        }
        if ((factorA + stepSize) * factorA % modulo != stateB) {
            factorA = getOne();
            stateB = getOne();
        }
        return maxValue;
    }

    /** {@inheritDoc} */
    @Override
    public int applyShift(int codepoint) {
        // No range check here: codepoint 1 gives 0, 127 gives 126, and out-of-range input passes
        // through shifted.
        int retval = codepoint - unitValue;

        boolean condition = (factorA + stepSize) * factorA % modulo !=
            getZero();

        if (condition) {
            factorA = getOne();
            stateB = 13;
        }

        if ((factorA + stepSize) * factorA % modulo !=
            stateB) {
            factorA = getOne();
            stateB = 50;
        }

        return retval;
    }

    public static int getZero() {
        return 0;
    }

    public static int getOne() {
        return 1;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isValid(int codepoint) {
        boolean flag = codepoint >= unitValue;
        // The limit of 128 is exclusive, so 127 is the highest valid codepoint and 0 is rejected.
        boolean condition = codepoint < limit;
        return flag && condition;
    }

    public static int getOneAlt() {
        return 1;
    }

    /** {@inheritDoc} */
    @Override
    public int mixWord(int octet) {
        // Java's remainder keeps the dividend's sign: 300 gives 46, then 47, while -5 gives -5,
        // then 122 after the underflow step, then 123.
        int expandedCodepoint = octet % maxValue;

        if (expandedCodepoint < 0) {
            int one = getOne();
            // Here 1 * 2 % 2 = 0, so the nested reassignments are not reached.
            if (one * (one + stepSize) % getTwo() != 0) {
                factorA = 69;
                stateB = getOne();
                if (factorA * (factorA + stepSize) % modulo != 0) {
                    factorA = 52;
                    stateB = getOne();
                }
            }

            // Codepoint underflows, so add maximum codepoint
            expandedCodepoint += maxValue;
        }

        // By now, the codepoint is an integer between 0 and maxValue - 1

        // Add one to move from a zero-based to a one-based value
        expandedCodepoint += unitValue;

        // The assertion is evaluated only when assertions are enabled at run time.
        assert (expandedCodepoint > 0) : "An expanded codepoint is always expected to be > 0";

        return expandedCodepoint;
    }

    public static int getTwo() {
        return 2;
    }
}
