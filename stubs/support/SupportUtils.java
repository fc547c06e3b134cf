// Stand-in for the Kotlin runtime's null and equality checks; hands on to kotlin.jvm.internal.Intrinsics.
package support;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null and equality checks.
 */
public final class SupportUtils {
    private SupportUtils() {
    }

    public static void checkParameterNotNull(final Object value, final String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static boolean areEqual(final Object first, final Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
