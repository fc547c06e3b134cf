/*
 * Robolectric tests that drive MainActivity through both channels, as the Dart side would, using
 * the engine messenger's sendFromDart. They check the effects on the shadowed AudioManager, the
 * window flags, the content resolver, the started intents and the call log. They also test
 * WindowFlagSetter, AudioFocusListener and ValueSupplier directly.
 */
package com.lenavireclem.app;

import static android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
import static android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
import static com.lenavireclem.app.MainActivity.CALL_AUDIO_CHANNEL;
import static com.lenavireclem.app.MainActivity.SCREEN_ON_CHANNEL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import activity.BackDispatcher;
import activity.BaseComponentActivity;

import app.callaudio.AudioFocusListener;
import app.callaudio.ValueSupplier;
import app.callaudio.WindowFlagSetter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import provider.ContextSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private AudioManager audio;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume, so configureEngine has
        // registered both channels before any call.
        this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        this.audio = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Sends a call as the Dart side would; answers "success:value", "error:CODE" or "notImplemented". */
    private String call(final String channel, final String method, final Object... keysAndValues) {
        final Map<String, Object> arguments = new HashMap<>();
        // Arguments come in key/value pairs. An odd count would index past the end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The reply is read as soon as sendFromDart returns, so a handler that answers later
        // leaves this null.
        final String[] answer = new String[1];
        this.activity.delegate.engine.messenger.sendFromDart(channel, new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    public void success(final Object result) {
                        answer[0] = "success:" + result;
                    }

                    public void error(final String code, final String message, final Object details) {
                        answer[0] = "error:" + code;
                    }

                    public void notImplemented() {
                        answer[0] = "notImplemented";
                    }
                });
        return answer[0];
    }

    private void listDevice(final int type) {
        shadowOf(this.audio).addAvailableCommunicationDevice(AudioDeviceInfoBuilder.newBuilder().setType(type).build(), false);
    }

    @Test
    public void startRegistersBothChannels() {
        // An unknown method answers notImplemented, and screen-on "enable" succeeds, which shows
        // both channels are registered.
        assertEquals("notImplemented", call(CALL_AUDIO_CHANNEL, "noSuchMethod"));
        assertEquals("success:null", call(SCREEN_ON_CHANNEL, "enable"));
    }

    @Test
    public void speakerphoneRoutesToSpeakerOrFlagAndBackToEarpiece() {
        // With no communication device listed, enabling falls back to the speakerphone flag. Once
        // a speaker is listed, it becomes the communication device. Disabling clears the device,
        // and once an earpiece is listed, disabling routes to it.
        assertEquals("success:null", call(CALL_AUDIO_CHANNEL, "setSpeakerphoneOn", "enable", true));
        assertTrue(this.audio.isSpeakerphoneOn());
        listDevice(TYPE_BUILTIN_SPEAKER);
        call(CALL_AUDIO_CHANNEL, "setSpeakerphoneOn", "enable", true);
        assertEquals(TYPE_BUILTIN_SPEAKER, this.audio.getCommunicationDevice().getType());
        call(CALL_AUDIO_CHANNEL, "setSpeakerphoneOn", "enable", false);
        assertNull(this.audio.getCommunicationDevice());
        listDevice(TYPE_BUILTIN_EARPIECE);
        call(CALL_AUDIO_CHANNEL, "setSpeakerphoneOn", "enable", false);
        assertEquals(TYPE_BUILTIN_EARPIECE, this.audio.getCommunicationDevice().getType());
    }

    @Test
    public void enterPipModeEntersPictureInPicture() {
        assertEquals("success:null", call(CALL_AUDIO_CHANNEL, "enterPipMode"));
        assertTrue(this.activity.isInPictureInPictureMode());
    }

    @Test
    public void setCallActiveSetsBothAndDefaultsToFalse() {
        call(CALL_AUDIO_CHANNEL, "setCallActive", "active", true, "video", true);
        assertTrue(this.activity.callActive && this.activity.videoCall);
        call(CALL_AUDIO_CHANNEL, "setCallActive");
        assertFalse(this.activity.callActive || this.activity.videoCall);
    }

    @Test
    public void ringtonePlaysAndStopsIntoCallAudio() throws Exception {
        // Every media source gets a 3000 ms duration and no preparation delay, so the ringtone can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The name "none" fails with RINGTONE_ERROR. Without a name, the default ringtone plays
        // looping.
        assertEquals("error:RINGTONE_ERROR", call(CALL_AUDIO_CHANNEL, "playRingtone", "name", "none"));
        assertEquals("success:null", call(CALL_AUDIO_CHANNEL, "playRingtone"));
        assertTrue(this.activity.ringtonePlayer.isPlaying() && this.activity.ringtonePlayer.isLooping());
        // Listing an earpiece lets stopRingtone pick it as the default communication device.
        listDevice(TYPE_BUILTIN_EARPIECE);
        assertEquals("success:null", call(CALL_AUDIO_CHANNEL, "stopRingtone"));
        assertNull(this.activity.ringtonePlayer);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, this.audio.getMode());
        assertEquals(TYPE_BUILTIN_EARPIECE, this.audio.getCommunicationDevice().getType());
        final ShadowAudioManager.AudioFocusRequest request = shadowOf(this.audio).getLastAudioFocusRequest();
        assertSame(this.activity.audioFocusRequest, request.audioFocusRequest);
        // A second stop does not ask for focus again: the last request is still the same object.
        call(CALL_AUDIO_CHANNEL, "stopRingtone");
        assertSame(request, shadowOf(this.audio).getLastAudioFocusRequest());
        // substring(8) drops the 8-character "success:" prefix. The lines must appear in exactly
        // this order.
        assertEquals("KT_stopRingtone_enter\nKT_mediaPlayer_released\nKT_mode_IN_COMM_set\nKT_focus_granted=true\n"
                + "KT_default_comm_device=1\n", call(CALL_AUDIO_CHANNEL, "readCallLog").substring(8));
    }

    @Test
    public void releaseCallAudioAbandonsFocusAndResetsRoute() {
        listDevice(TYPE_BUILTIN_EARPIECE);
        // Stopping the ringtone first creates the focus request that releaseCallAudio must
        // abandon.
        call(CALL_AUDIO_CHANNEL, "stopRingtone");
        final AudioFocusRequest request = this.activity.audioFocusRequest;
        assertEquals("success:null", call(CALL_AUDIO_CHANNEL, "releaseCallAudio"));
        // The very request that was stored is abandoned, and the field is cleared. The mode is
        // back to normal and no device is routed.
        assertSame(request, shadowOf(this.audio).getLastAbandonedAudioFocusRequest());
        assertNull(this.activity.audioFocusRequest);
        assertEquals(AudioManager.MODE_NORMAL, this.audio.getMode());
        assertNull(this.audio.getCommunicationDevice());
    }

    @Test
    public void saveToDownloadsCopiesIntoMediaStore() throws Exception {
        final File source = new File(this.activity.getCacheDir(), "a.pdf");
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        final ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The shadow resolver's first inserted Downloads row gets id 1. The output stream is
        // registered at that URI, so the copy can be read back.
        final Uri expected = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(this.activity.getContentResolver()).registerOutputStream(expected, copy);
        assertEquals("success:" + expected, call(CALL_AUDIO_CHANNEL, "saveToDownloads",
                "srcPath", source.getPath(), "displayName", "b.pdf", "mimeType", "application/pdf"));
        assertArrayEquals(new byte[] {1, 2, 3}, copy.toByteArray());
        // Missing arguments answer BAD_ARGS instead of throwing.
        assertEquals("error:BAD_ARGS", call(CALL_AUDIO_CHANNEL, "saveToDownloads"));
    }

    @Test
    public void openFileStartsViewerThroughShareProvider() {
        final String path = new File(this.activity.getFilesDir(), "a.pdf").getPath();
        // openFile answers true. The file need not exist for the URI to be built.
        assertEquals("success:true", call(CALL_AUDIO_CHANNEL, "openFile", "path", path, "mimeType", "application/pdf"));
        final Intent intent = shadowOf(this.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.lenavireclem.app.flutter.share_provider", intent.getData().getAuthority());
        assertEquals("application/pdf", intent.getType());
        assertEquals("error:BAD_ARGS", call(CALL_AUDIO_CHANNEL, "openFile"));
    }

    @Test
    public void callLogWritesReadsAndClears() {
        call(CALL_AUDIO_CHANNEL, "writeCallLog", "text", "a");
        // Lines written from Dart are stored with a "DART: " prefix. After clear, reading gives an
        // empty string.
        assertTrue(call(CALL_AUDIO_CHANNEL, "readCallLog").contains("DART: a"));
        call(CALL_AUDIO_CHANNEL, "clearCallLog");
        assertEquals("success:", call(CALL_AUDIO_CHANNEL, "readCallLog"));
    }

    @Test
    public void screenOnChannelSetsAndClearsKeepScreenOn() {
        final int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        call(SCREEN_ON_CHANNEL, "enable");
        // Masking isolates the one flag, so other window flags do not affect the check.
        assertEquals(keepOn, this.activity.getWindow().getAttributes().flags & keepOn);
        call(SCREEN_ON_CHANNEL, "disable");
        assertEquals(0, this.activity.getWindow().getAttributes().flags & keepOn);
        assertEquals("notImplemented", call(SCREEN_ON_CHANNEL, "setSpeakerphoneOn"));
    }

    @Test
    public void windowFlagSetterSetsAndClearsSecure() {
        final int secure = WindowManager.LayoutParams.FLAG_SECURE;
        // Kind 0 adds FLAG_SECURE and kind 1 clears it.
        new WindowFlagSetter(this.activity, 0).run();
        assertEquals(secure, this.activity.getWindow().getAttributes().flags & secure);
        new WindowFlagSetter(this.activity, 1).run();
        assertEquals(0, this.activity.getWindow().getAttributes().flags & secure);
    }

    @Test
    public void audioFocusListenerPassesOnUnlessKindZero() {
        // Kind 0 passes nothing on. Kind 1 forwards the change to AudioSwitchManager, which logs
        // it, so exactly one line is logged.
        new AudioFocusListener(0).onAudioFocusChange(-2);
        new AudioFocusListener(1).onAudioFocusChange(-1);
        assertEquals("onAudioFocusChange: -1", ShadowLog.getLogsForTag("AudioSwitchManager").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("AudioSwitchManager").size());
    }

    @Test
    public void valueSupplierMakesDispatchersAndShareAuthority() {
        // The activity is only built, not set up, which is enough for ValueSupplier kind 1.
        final BaseComponentActivity component = Robolectric.buildActivity(BaseComponentActivity.class).get();
        final ValueSupplier dispatchers = new ValueSupplier(1, component);
        assertSame(component, ((BackDispatcher) dispatchers.invoke()).activity);
        // Each invoke makes a new dispatcher instead of returning a cached one.
        assertTrue(dispatchers.invoke() != dispatchers.invoke());
        final String authority = "com.lenavireclem.app.flutter.share_provider";
        // The authority is the same whether ContextSource holds the activity or only the
        // application context.
        assertEquals(authority, new ValueSupplier(2, new ContextSource(this.activity, null)).invoke());
        assertEquals(authority, new ValueSupplier(2, new ContextSource(null, this.activity.getApplicationContext())).invoke());
    }
}
