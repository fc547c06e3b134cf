// Stand-in for the numeric library's rounding assertions.
package numeric;

/**
 * Checks made while rounding.
 */
public final class Assertions {
    private Assertions() {
    }

    /**
     * Throws when a value asked to round exactly needed rounding.
     */
    public static void checkRoundingUnnecessary(final boolean condition) {
        if (!condition) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }
}
