package math;

import numeric.Assertions;
import numeric.DoubleBits;
import numeric.Preconditions;

import java.math.RoundingMode;

/**
 * A class for arithmetic on doubles that is not covered by {@link Math}.
 */
public abstract class FloatingMath {
    public static final int ZERO;

    static {
        ZERO = 0;
    }

    /**
     * Returns {@code true} if {@code x} represents a mathematical integer.
     */
    public static boolean isMathematicalInteger(double x) {
        // Zero is tested apart because Math.getExponent(0.0) returns -1023. Otherwise x is
        // integral when the used fraction bits (52 minus the significand's trailing zeros) do not
        // exceed the exponent.
        return DoubleBits.isFinite(x)
                && (x == 0.0 || 52 - Long.numberOfTrailingZeros(DoubleBits.getSignificand(x)) <= Math.getExponent(x));
    }

    /**
     * Returns {@code true} if {@code x} is a power of two.
     */
    public static boolean isPowerOfTwo(double x) {
        if (x > 0.0 && DoubleBits.isFinite(x)) {
            long significand = DoubleBits.getSignificand(x);
            // True when the significand has at most one set bit.
            return (significand & (significand - 1)) == 0;
        }
        return false;
    }

    /**
     * Returns the base-2 logarithm of {@code x}, rounded up to an {@code int}.
     */
    public static int log2Ceiling(double x) {
        RoundingMode mode = RoundingMode.CEILING;
        // Zero, negatives, NaN and infinities are rejected before any exponent is read.
        Preconditions.checkArgument("x must be positive and finite",
                x > 0.0 && DoubleBits.isFinite(x));
        int exponent = Math.getExponent(x);
        // Subnormals are scaled up and shifted back: Double.MIN_VALUE is 2^-1074, which scales to
        // 2^-1022 and gives -1022 - 52 = -1074.
        if (Math.getExponent(x) < Double.MIN_EXPONENT) {
            // Subnormal: scale by 2^52 into the normal range
            return FloatingMath.log2Ceiling(x * 4.503599627370496E15)
                    - 52;
        } else {
            // Round based on the remaining bits
            boolean increment;
            switch (mode) {
                case UNNECESSARY:
                    Assertions.checkRoundingUnnecessary(isPowerOfTwo(x));
                case FLOOR:
                    increment = false;
                    break;
                case CEILING:
                    // Exact powers keep their exponent: 8.0 gives 3, and 5.0 (exponent 2) also
                    // gives 3.
                    increment = !isPowerOfTwo(x);
                    break;
                case DOWN:
                    increment = exponent < 0 & !isPowerOfTwo(x);
                    break;
                case UP:
                    increment = exponent >= 0 & !isPowerOfTwo(x);
                    break;
                case HALF_EVEN:
                case HALF_UP:
                case HALF_DOWN:
                    // Significand of x scaled into [1, 2)
                    double xScaled = Double.longBitsToDouble(Double.doubleToRawLongBits(x)
                            & 0xfffffffffffffL | 0x3ff0000000000000L);
                    // Round up when xScaled > sqrt(2)
                    increment = xScaled * xScaled > 2.0;
                    break;
                default:
                    throw new AssertionError();
            }
            return increment ? exponent + 1 : exponent;
        }
    }
}
