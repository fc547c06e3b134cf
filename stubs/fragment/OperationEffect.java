// Stand-in for AndroidX's special effect of a fragment operation.
package fragment;

import activity.BackProgressEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect that follows back progress.
 */
public class OperationEffect {
    public final List<BackProgressEvent> progressEvents = new ArrayList<>();

    public void onProgress(final BackProgressEvent event, final Object container) {
        this.progressEvents.add(event);
    }
}
