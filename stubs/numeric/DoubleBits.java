// Stand-in for the numeric library's bit-level view of doubles.
package numeric;

/**
 * Reads the parts of a double's IEEE 754 bits.
 */
public final class DoubleBits {
    private static final long FRACTION_MASK = 0xfffffffffffffL;
    private static final long IMPLICIT_BIT = FRACTION_MASK + 1;

    private DoubleBits() {
    }

    public static boolean isFinite(final double d) {
        return Double.isFinite(d);
    }

    /**
     * The 52 fraction bits with the implicit leading bit of a normal number; a subnormal's fraction
     * is shifted left by one instead.
     */
    public static long getSignificand(final double d) {
        final long fraction = Double.doubleToRawLongBits(d) & FRACTION_MASK;
        return Math.getExponent(d) == Double.MIN_EXPONENT - 1
                ? fraction << 1
                : fraction | IMPLICIT_BIT;
    }
}
