// Stand-in for AndroidX's back-pressed callback of a fragment manager.
package activity;

import fragmentback.FragmentBackCallback;

/**
 * A back callback that passes gesture progress to its fragment callback.
 */
public class BackCallback {
    public final FragmentBackCallback fragmentCallback;
    public boolean backHandled;
    public boolean cancelled;

    public BackCallback(final FragmentBackCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public void handleBack() {
        this.backHandled = true;
    }

    public void handleCancel() {
        this.cancelled = true;
    }
}
