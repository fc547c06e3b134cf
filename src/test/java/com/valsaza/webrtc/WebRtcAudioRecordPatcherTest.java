/*
 * Checks that the patcher replaces the recorder held inside a WebRTC JavaAudioDeviceModule with a
 * MixingAudioRecord, and that uninstall puts a plain AudioRecord back. The recorder is planted by
 * reflection into the module's audioInput object. The mic format read from it, sample rate then
 * channel count, must carry over to the mixer.
 */
package com.valsaza.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.audio.JavaAudioDeviceModule;

@RunWith(RobolectricTestRunner.class)
public class WebRtcAudioRecordPatcherTest {

    @Test
    public void installSwapsTheModuleRecorderForAMixerAndUninstallSwapsBack() throws Exception {
        // With a null module, install reports false and no format is read.
        assertFalse(WebRtcAudioRecordPatcher.install(null));
        assertNull(WebRtcAudioRecordPatcher.inspectMicFormat(null));
        final JavaAudioDeviceModule adm =
            JavaAudioDeviceModule.builder(RuntimeEnvironment.getApplication()).createAudioDeviceModule();
        // A freshly built module, before the test places a recorder in it, is not patched either.
        assertFalse(WebRtcAudioRecordPatcher.install(adm));
        // The host's part: the recorder WebRTC's native side sets.
        final Object input = JavaAudioDeviceModule.class.getField("audioInput").get(adm);
        final Field field = input.getClass().getDeclaredField("audioRecord");
        field.setAccessible(true);
        final AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 44100,
            AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 8192);
        mic.startRecording();
        field.set(input, mic);
        // The format comes back as {sample rate, channel count}, here 44100 Hz and 2 for
        // CHANNEL_IN_STEREO.
        assertArrayEquals(new int[]{44100, 2}, WebRtcAudioRecordPatcher.inspectMicFormat(adm));

        assertTrue(WebRtcAudioRecordPatcher.install(adm));
        final AudioRecord mixer = (AudioRecord) field.get(input);
        assertEquals(MixingAudioRecord.class, mixer.getClass());
        assertEquals(44100, mixer.getSampleRate());
        assertEquals(2, mixer.getChannelCount());
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, mixer.getRecordingState());
        // A second install still reports true but leaves the same mixer in place rather than
        // wrapping it again.
        assertTrue(WebRtcAudioRecordPatcher.install(adm));
        assertSame(mixer, field.get(input));

        WebRtcAudioRecordPatcher.uninstall();
        final AudioRecord plain = (AudioRecord) field.get(input);
        assertEquals(AudioRecord.class, plain.getClass());
        // The restored plain recorder is in the recording state, as the mixer was.
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, plain.getRecordingState());
    }
}
