/*
 * Robolectric tests of playback capture and microphone mixing. The audio service's policy
 * registration is shadowed. Records of MixingAudioRecord read a constant microphone; any other
 * record is the playback capture and reads 4800 stereo frames, then nothing.
 * ScreenAudioCapture.start succeeds only after ScreenCaptureService is started. The captured audio
 * is then mixed into microphone reads and into PCM given to mixInto16BitPcm. stop clears the
 * instance and ends the capture thread.
 */
package com.valsaza.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.audiopolicy.AudioPolicy;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenAudioCaptureTest.PolicyShadow.class)
public class ScreenAudioCaptureTest {

    /** The audio service's part: registers the playback-capture policy. */
    @Implements(AudioManager.class)
    public static class PolicyShadow extends ShadowAudioManager {
        /**
         * The policy registered last, which the first test inspects for its usage rules.
         */
        static AudioPolicy policy;

        @Implementation
        protected static int registerAudioPolicyStatic(final AudioPolicy p) {
            policy = p;
            // Gives the policy a registration and reports SUCCESS, as the audio service would.
            p.setRegistration("reg");
            return AudioManager.SUCCESS;
        }
    }

    /** Microphone: every 16-bit sample is 257. */
    private static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(final byte[] a, final int off, final int n, final boolean b) {
            // Every byte is 1, so each 16-bit little-endian sample is 0x0101, which is 257, and
            // each 8-bit sample is 1.
            Arrays.fill(a, off, off + n, (byte) 1);
            return n;
        }

        @Override
        public int readInShortArray(final short[] a, final int off, final int n, final boolean b) {
            Arrays.fill(a, off, off + n, (short) 257);
            return n;
        }

        @Override
        public int readInDirectBuffer(final ByteBuffer a, final int n, final boolean b) {
            for (int i = 0; i < n; i++) {
                a.put(i, (byte) 1);
            }
            return n;
        }
    };

    /**
     * Counted down once the playback source runs dry, so a test knows all 4800 frames were read
     * before it mixes.
     */
    private final CountDownLatch fed = new CountDownLatch(1);

    /** Playback: 4800 frames (100 ms), frame f left f and right f + 2; then none. */
    private final ShadowAudioRecord.AudioRecordSource screen = new ShadowAudioRecord.AudioRecordSource() {
        private int frame;

        @Override
        public int readInShortArray(final short[] a, final int off, final int n, final boolean b) {
            if (this.frame == 4800) {
                fed.countDown();
                // Sleeps 1 ms before returning 0, so the capture thread keeps polling without
                // spinning flat out.
                LockSupport.parkNanos(1_000_000);
                return 0;
            }
            // Interleaved stereo: frame 0 is (0, 2) and frame 1 is (1, 3). 4800 frames at 48000 Hz
            // is 100 ms.
            for (int i = off; i < off + n; i += 2) {
                a[i] = (short) this.frame;
                a[i + 1] = (short) (this.frame++ + 2);
            }
            return n;
        }
    };

    @Before
    public void feed() {
        // MixingAudioRecord instances get the microphone. Any other record, the playback capture,
        // gets the screen source.
        ShadowAudioRecord.setSourceProvider(r -> r instanceof MixingAudioRecord ? MIC : this.screen);
    }

    private ServiceController<ScreenCaptureService> startCapture(final MediaProjection mp) throws Exception {
        // The service must be started before ScreenAudioCapture.start. Otherwise start returns
        // false, as the first test checks.
        final ServiceController<ScreenCaptureService> c =
            Robolectric.buildService(ScreenCaptureService.class).create().startCommand(0, 1);
        assertTrue(ScreenAudioCapture.start(mp));
        assertTrue(this.fed.await(5, TimeUnit.SECONDS));
        return c;
    }

    private static MediaProjection projection() {
        // The fake projection's asBinder gives a new Binder, its boolean methods return true, and
        // all others return null.
        final Object impl = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
            new Class<?>[]{IMediaProjection.class}, (p, m, a) -> "asBinder".equals(m.getName())
                ? new Binder() : m.getReturnType() == boolean.class ? true : null);
        return new MediaProjection(RuntimeEnvironment.getApplication(), (IMediaProjection) impl);
    }

    private static MixingAudioRecord mic(final int rate, final int format) {
        // A mono record from source 0 with an 8192-byte buffer, already recording.
        final MixingAudioRecord r = new MixingAudioRecord(0, rate, AudioFormat.CHANNEL_IN_MONO, format, 8192);
        r.startRecording();
        return r;
    }

    @Test
    public void startCapturesPlaybackIntoTheRingOnceTheServiceIsForeground() throws Exception {
        final MediaProjection mp = projection();
        // A null projection, or no foreground service yet, makes start return false.
        assertFalse(ScreenAudioCapture.start(null));
        assertFalse(ScreenAudioCapture.start(mp));
        final ServiceController<ScreenCaptureService> c = this.startCapture(mp);
        // Usage 0 is USAGE_UNKNOWN.
        for (final int usage : new int[]{AudioAttributes.USAGE_MEDIA, AudioAttributes.USAGE_GAME, 0}) {
            assertTrue(PolicyShadow.policy.getMixes().get(0).containsMatchAttributeRuleForUsage(usage));
        }
        final byte[] pcm = new byte[4];
        // Two mono 16-bit samples at 48000 Hz are mixed into zeros. The expected 1 and 2 match
        // frames 0 and 1 averaged to mono: (0+2)/2 and (1+3)/2.
        ScreenAudioCapture.getInstance().mixInto16BitPcm(pcm, 0, 4, 48000, 1);
        assertArrayEquals(new byte[]{1, 0, 2, 0}, pcm);
        ScreenAudioCapture.stop();
        assertNull(ScreenAudioCapture.getInstance());
        // After stop, no thread named ScreenAudioCapture remains.
        assertFalse(Thread.getAllStackTraces().keySet().stream()
            .anyMatch(t -> "ScreenAudioCapture".equals(t.getName())));
        c.destroy();
    }

    @Test
    public void mixingReadsAddTheScreenToTheMicrophone() throws Exception {
        final MixingAudioRecord mic = mic(48000, AudioFormat.ENCODING_PCM_16BIT);
        final short[] got = new short[12];
        mic.read(got, 0, 12);
        // Before any capture the microphone reads plain 257.
        assertEquals(257, got[11]);
        final ServiceController<ScreenCaptureService> c = this.startCapture(projection());
        final byte[] pcm = {-1, 127, 0, 0, 0, 0};
        // Bytes 0 and 1 are left alone. The four bytes read at offset 2 are the microphone's 1s.
        mic(48000, AudioFormat.ENCODING_PCM_8BIT).read(pcm, 2, 4);
        assertArrayEquals(new byte[]{-1, 127, 1, 1, 1, 1}, pcm);

        final ByteBuffer heap = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        final ByteBuffer direct = ByteBuffer.allocateDirect(4).order(ByteOrder.LITTLE_ENDIAN);
        mic.read(heap.array(), 0, 4);
        heap.asShortBuffer().get(got, 0, 2);
        mic.read(heap.array(), 0, 4, 0);
        heap.asShortBuffer().get(got, 2, 2);
        mic.read(got, 4, 2);
        mic.read(got, 6, 2, 0);
        mic.read(direct, 4);
        direct.asShortBuffer().get(got, 8, 2);
        mic.read(heap, 4, 0);
        heap.asShortBuffer().get(got, 10, 2);
        // Six read overloads fill 12 shorts in turn. Each is 257 plus the next mono screen value:
        // frame f averages to f+1, so got[0] is 258 and got[11] is 269.
        for (int i = 0; i < 12; i++) {
            assertEquals(258 + i, got[i]);
        }
        ScreenAudioCapture.getInstance().mixInto16BitPcm(pcm, 0, 6, 16000, 1);
        // At 16000 Hz every third frame is taken after the 12 already read. Frame 12 adds 13 to
        // 32767, which stays at the 16-bit ceiling. 0x0101 plus 16 (frame 15) is 273, and plus 19
        // (frame 18) is 276.
        assertArrayEquals(new byte[]{-1, 127, 17, 1, 20, 1}, pcm);
        ScreenAudioCapture.stop();
        c.destroy();
    }
}
