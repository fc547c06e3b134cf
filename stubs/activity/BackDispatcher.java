// Stand-in for AndroidX's back-press dispatcher of a component activity.
package activity;

/**
 * Dispatches back presses for its activity.
 */
public class BackDispatcher {
    public final BaseComponentActivity activity;

    public BackDispatcher(final BaseComponentActivity activity) {
        this.activity = activity;
    }
}
