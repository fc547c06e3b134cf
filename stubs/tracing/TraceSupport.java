// Stand-in for AndroidX tracing's check of the platform level.
package tracing;

import android.os.Build;

/**
 * The platform API level that tracing runs on.
 */
public final class TraceSupport {
    public static int level = Build.VERSION.SDK_INT;

    private TraceSupport() {
    }
}
