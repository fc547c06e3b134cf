// Stand-in for AndroidX core's state checks.
package support;

/**
 * State checks.
 */
public final class Checks {
    private Checks() {
    }

    public static void checkState(final Object message, final boolean expression) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
