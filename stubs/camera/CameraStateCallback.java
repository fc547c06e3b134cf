// Stand-in for CameraX's camera state callback.
package camera;

/**
 * Watches a camera and knows whether it is available.
 */
public class CameraStateCallback {
    public final CameraImpl camera = new CameraImpl();
    public boolean available;

    public boolean isAvailable() {
        return this.available;
    }
}
