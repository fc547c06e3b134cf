/*
 * Checks FloatingMath's integer and power-of-two tests on doubles and its ceiling of log base 2,
 * including the smallest subnormal, Double.MIN_VALUE, which is 2^-1074.
 */
package math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FloatingMathTest {
    @Test
    public void isMathematicalInteger() {
        assertTrue(FloatingMath.isMathematicalInteger(3.0));
        assertTrue(FloatingMath.isMathematicalInteger(0.0));
        assertFalse(FloatingMath.isMathematicalInteger(2.5));
        // Infinity is not counted as an integer.
        assertFalse(FloatingMath.isMathematicalInteger(Double.POSITIVE_INFINITY));
    }

    @Test
    public void isPowerOfTwo() {
        assertTrue(FloatingMath.isPowerOfTwo(8.0));
        assertTrue(FloatingMath.isPowerOfTwo(Double.MIN_VALUE));
        assertFalse(FloatingMath.isPowerOfTwo(6.0));
        // -8.0 is rejected though 8.0 is accepted, so the sign counts.
        assertFalse(FloatingMath.isPowerOfTwo(-8.0));
    }

    @Test
    public void log2Ceiling() {
        assertEquals(3, FloatingMath.log2Ceiling(8.0));
        // This is a ceiling, not rounding: 4 < 5 ≤ 8 gives 3, and 0.5 < 0.75 ≤ 1 gives 0.
        assertEquals(3, FloatingMath.log2Ceiling(5.0));
        assertEquals(0, FloatingMath.log2Ceiling(0.75));
        assertEquals(-1074, FloatingMath.log2Ceiling(Double.MIN_VALUE));
        // Zero, a negative, NaN and infinity all fail with the same message.
        for (final double bad : new double[] {0.0, -2.0, Double.NaN, Double.POSITIVE_INFINITY}) {
            assertEquals("x must be positive and finite",
                    assertThrows(IllegalArgumentException.class, () -> FloatingMath.log2Ceiling(bad)).getMessage());
        }
    }
}
