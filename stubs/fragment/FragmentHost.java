// Stand-in for AndroidX's fragment manager.
package fragment;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Fragment transactions, the controllers of their containers and the back listeners.
 */
public class FragmentHost {
    public final Map<Object, List<EffectsController>> controllersByRecord = new HashMap<>();
    public final List<Object> backListeners = new ArrayList<>();
    public Object transitioningRecord;

    public static boolean isLoggingEnabled(final int level) {
        return Log.isLoggable("FragmentManager", level);
    }

    /** The controllers of the records from {@code start} up to {@code end}. */
    public HashSet<EffectsController> collectControllers(final List<Object> records, final int start, final int end) {
        final HashSet<EffectsController> controllers = new HashSet<>();
        for (final Object record : records.subList(start, end)) {
            controllers.addAll(this.controllersByRecord.getOrDefault(record, Collections.emptyList()));
        }
        return controllers;
    }
}
