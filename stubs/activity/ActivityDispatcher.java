// Stand-in for AndroidX Activity's dispatcher of its listeners.
package activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a dispatch on to its listeners.
 */
public class ActivityDispatcher {
    public final List<Runnable> listeners = new ArrayList<>();

    public static void dispatch(final ActivityDispatcher dispatcher) {
        for (final Runnable listener : dispatcher.listeners) {
            listener.run();
        }
    }
}
