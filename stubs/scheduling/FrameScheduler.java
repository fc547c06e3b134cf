// Stand-in for AndroidX's frame scheduler.
package scheduling;

/**
 * Notes whether a frame is pending.
 */
public class FrameScheduler {
    public boolean pending;
}
