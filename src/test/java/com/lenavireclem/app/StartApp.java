/*
 * Smoke run: builds MainActivity through setup and sends four calls over its two channels. Each
 * outcome is printed, not asserted, so the test passes whatever the handlers answer, unless one
 * throws.
 */
package com.lenavireclem.app;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android would and sends a few calls through its channels, printing each answer. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(activity, MainActivity.CALL_AUDIO_CHANNEL, "writeCallLog", "text", "hello");
        // Every call carries exactly one argument pair. A null value is sent where the method
        // reads no argument.
        send(activity, MainActivity.CALL_AUDIO_CHANNEL, "readCallLog", "text", null);
        send(activity, MainActivity.SCREEN_ON_CHANNEL, "enable", "text", null);
        send(activity, MainActivity.CALL_AUDIO_CHANNEL, "dial", "number", "0");
    }

    private static void send(final MainActivity activity, final String channel, final String method,
                             final String key, final Object value) {
        // The Result only prints, so a call that never replies leaves no output.
        activity.delegate.engine.messenger.sendFromDart(channel,
                new MethodCall(method, Collections.singletonMap(key, value)), new MethodChannel.Result() {
                    public void success(final Object result) {
                        System.out.println(channel + " " + method + " -> success: " + result);
                    }

                    public void error(final String code, final String message, final Object details) {
                        System.out.println(channel + " " + method + " -> error " + code + ": " + message);
                    }

                    public void notImplemented() {
                        System.out.println(channel + " " + method + " -> not implemented");
                    }
                });
    }
}
