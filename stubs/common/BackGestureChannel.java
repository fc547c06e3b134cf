// Stand-in for Flutter's back-gesture system channel.
package common;

import android.window.BackEvent;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The channel that tells the Dart side of back gestures.
 */
public class BackGestureChannel {
    public static final String NAME = "flutter/backgesture";

    public final MethodChannel methodChannel;

    public BackGestureChannel(final BinaryMessenger messenger) {
        this.methodChannel = new MethodChannel(messenger, NAME);
    }

    /** The event as channel arguments: touch point, progress and edge. */
    public static HashMap<String, Object> argumentsOf(final BackEvent event) {
        final HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("touchOffset", Arrays.asList(event.getTouchX(), event.getTouchY()));
        arguments.put("progress", event.getProgress());
        arguments.put("swipeEdge", event.getSwipeEdge());
        return arguments;
    }
}
