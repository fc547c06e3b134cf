// Stand-in for CameraX's internal camera states.
package camera;

/**
 * The states a camera passes through while it opens.
 */
public enum CameraState {
    PENDING_OPEN,
    OPENING,
    REOPENING
}
