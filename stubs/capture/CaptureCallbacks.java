// Stand-in for CameraX's capture callback helpers.
package capture;

/**
 * Hands a capture on to its callback.
 */
public final class CaptureCallbacks {
    private CaptureCallbacks() {
    }

    public static void dispatch(final Runnable callback) {
        callback.run();
    }
}
