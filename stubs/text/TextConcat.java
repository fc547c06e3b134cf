// Stand-in for the Kotlin runtime's string concatenation.
package text;

/**
 * Joins strings.
 */
public final class TextConcat {
    private TextConcat() {
    }

    public static String join(final String first, final String second) {
        return first + second;
    }
}
