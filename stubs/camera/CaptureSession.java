// Stand-in for CameraX's capture session state callback.
package camera;

/**
 * A capture session told when a session closes or becomes ready.
 */
public class CaptureSession {
    public boolean closed;
    public boolean ready;

    public void onClosed(final CaptureSession session) {
        session.closed = true;
    }

    public void onReady(final CaptureSession session) {
        session.ready = true;
    }
}
