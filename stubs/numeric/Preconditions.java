// Stand-in for the numeric library's argument checks.
package numeric;

/**
 * Argument checks.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(final String message, final boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
