// Stand-in for Flutter's method channel: named method calls between the platform and the Dart side.
package io.flutter.plugin.common;

/**
 * A named channel on a messenger.
 */
public class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(final BinaryMessenger messenger, final String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Serves the Dart side's calls on this channel. */
    public void setMethodCallHandler(final MethodCallHandler handler) {
        this.messenger.setMessageHandler(this.name, handler);
    }

    /** Calls a method on the Dart side. */
    public void invokeMethod(final String method, final Object arguments, final Result callback) {
        this.messenger.send(this.name, new MethodCall(method, arguments), callback);
    }

    /** Handles incoming calls. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** Takes the answer to a call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
