// Stand-in for CameraX's capture controller.
package camera;

/**
 * A controller that is finished once.
 */
public class CaptureController {
    public boolean finished;

    public static void finish(final CaptureController controller) {
        controller.finished = true;
    }
}
