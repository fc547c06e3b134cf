// Stand-in for AndroidX's conversion of platform back events.
package util;

import android.window.BackEvent;

import app.backnav.BackEventData;

/**
 * Converts platform back events.
 */
public final class BackEventConverter {
    private BackEventConverter() {
    }

    public static BackEventData convert(final BackEvent event) {
        return new BackEventData(event.getTouchX(), event.getTouchY(), event.getProgress(), event.getSwipeEdge());
    }
}
