// Stand-in for Flutter's binary messenger: carries method calls by channel name between the platform's handlers and the Dart side's.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Delivers calls to the handler registered for their channel on the other side.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    /** Registers the platform's handler of a channel. */
    public void setMessageHandler(final String channel, final MethodChannel.MethodCallHandler handler) {
        this.platformHandlers.put(channel, handler);
    }

    /** Registers the Dart side's handler of a channel. */
    public void setDartHandler(final String channel, final MethodChannel.MethodCallHandler handler) {
        this.dartHandlers.put(channel, handler);
    }

    /** Sends a call from the platform to the Dart side. */
    public void send(final String channel, final MethodCall call, final MethodChannel.Result callback) {
        deliver(this.dartHandlers, channel, call, callback);
    }

    /** Sends a call from the Dart side to the platform. */
    public void sendFromDart(final String channel, final MethodCall call, final MethodChannel.Result callback) {
        deliver(this.platformHandlers, channel, call, callback);
    }

    private static void deliver(final Map<String, MethodChannel.MethodCallHandler> handlers, final String channel,
                                final MethodCall call, final MethodChannel.Result callback) {
        final MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, callback);
        } else if (callback != null) {
            callback.notImplemented();
        }
    }
}
