// Stand-in for CameraX's scheduled camera reopen.
package camera;

/**
 * A reopen of the owner's camera that may be cancelled.
 */
public class ReopenTask {
    public final CameraStateCallback owner = new CameraStateCallback();
    public boolean cancelled;
}
