// Stand-in for AndroidX's back event compat.
package activity;

import app.backnav.BackEventData;

/**
 * A back gesture's progress.
 */
public final class BackProgressEvent {
    public final float progress;

    public BackProgressEvent(final BackEventData event) {
        this.progress = event.progress;
    }
}
