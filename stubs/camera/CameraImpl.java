// Stand-in for CameraX's camera implementation.
package camera;

/**
 * A camera that opens now or waits to be opened.
 */
public class CameraImpl {
    public CameraState state;

    public void tryOpen(final boolean fromReopen) {
        this.state = CameraState.OPENING;
    }

    public void scheduleOpen(final boolean fromReopen) {
        this.state = CameraState.PENDING_OPEN;
    }
}
