// Stand-in for CameraX's holder of a capture callback.
package capture;

/**
 * Holds a capture callback.
 */
public class CaptureHolder {
    public Runnable callback;
}
