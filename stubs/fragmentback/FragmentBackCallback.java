// Stand-in for AndroidX's fragment-manager back callback.
package fragmentback;

import fragment.FragmentHost;

/**
 * The back callback of a fragment manager.
 */
public class FragmentBackCallback {
    public final FragmentHost fragmentHost;

    public FragmentBackCallback(final FragmentHost fragmentHost) {
        this.fragmentHost = fragmentHost;
    }
}
