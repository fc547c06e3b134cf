package com.valsaza.webrtc;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import compat.ProjectionHelper;

/**
 * ScreenAudioCapture
 * ------------------
 * Capture l'audio de lecture de l'appareil Android (son des autres apps) via
 * AudioPlaybackCapture pour le mixer dans le micro.
 * Architecture :
 * 1. L'utilisateur accorde la projection d'écran (MediaProjection)
 * 2. un thread de capture alimente un ring buffer interne
 * 3. MixingAudioRecord (wrapper AudioRecord) mixe les samples du ring buffer aux samples du micro.
 * Activation :
 * - Passage du MediaProjection (consentement déjà obtenu en capture écran)
 * vers [ScreenAudioCapture.start]
 * - Sur Android 9 ou avant, la capture est désactivée.
 */
public class ScreenAudioCapture {

    private static final String TAG = "ScreenAudioCapture";

    // Format de capture cible.
    public static final int CAPTURE_SAMPLE_RATE = 48000;
    private static final int CAPTURE_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    public static final int CAPTURE_CHANNEL_COUNT = 2;
    private static final int CAPTURE_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CAPTURE_FRAME_BYTES = CAPTURE_CHANNEL_COUNT * 2;

    // Ring buffer — ~800 ms @ 48k stéréo = 38 400 frames ; au-delà, les anciennes données
    // sont écrasées.
    private static final int RING_FRAMES = 38400;

    /**
     * Volatile because the mic thread reads it through getInstance without locking, while start
     * and stop write it under the class lock.
     */
    private static volatile ScreenAudioCapture sInstance;

    /**
     * Interleaved left/right pairs: frame f occupies indexes 2f and 2f+1, for 76,800 shorts in
     * all.
     */
    private final short[] ring = new short[RING_FRAMES * CAPTURE_CHANNEL_COUNT];

    private int writeFrame = 0; // next frame écrit par le capture loop

    private int readFrame = 0;  // frame courant consommé par mixInto
    /**
     * Under ringLock, readFrame + ringFrames equals writeFrame modulo RING_FRAMES, and ringFrames
     * stays between 0 and RING_FRAMES.
     */
    private int ringFrames = 0; // frames occupées dans le ring

    private boolean primed = false; // signale que l'on a attendu le remplissage initial
    // ── Output-side resampler (mixInto) ─────────────────────────────────────
    // Les frames du ring (48 kHz) sont lus au rythme du micro :
    // chaque frame micro avance de CAPTURE_SAMPLE_RATE / micSampleRate frames ring.
    private double fracPos = 0.0; // position fractionnelle courante dans la frame ring.

    private final Object ringLock = new Object(); // Verrou du ring buffer
    // ── Capture ─────────────────────────────────────────────────────────────
    private AudioRecord audioRecord;

    private Thread captureThread;
    private volatile boolean running;
    /**
     * startInternal always sets this to true, so release leaves the projection for its owner to
     * stop.
     */
    private boolean externallyOwned;
    private MediaProjection mediaProjection;

    public static void runCapture(final ScreenAudioCapture sa) {
        sa.captureLoop();
    }

    private void captureLoop() {
        final short[] tmp = new short[960]; // ~10 ms @ 48k stereo
        // Copied to a local because releaseInternal clears the field.
        final AudioRecord rec = this.audioRecord;

        while (this.running && rec != null) {
            final int n;
            try {
                n = rec.read(tmp, 0, tmp.length);
            } catch (final Exception e) {
                Log.w(ScreenAudioCapture.TAG, "read failed: " + e.getMessage());
                break;
            }
            if (n <= 0) {
                // Only these two errors end the loop; zero and other negative results are retried
                // at once.
                if (n == AudioRecord.ERROR_INVALID_OPERATION || n == AudioRecord.ERROR_BAD_VALUE) {
                    Log.w(ScreenAudioCapture.TAG, "Capture read err " + n);
                    break;
                }

                continue;
            }

            // n is in shorts, two per frame, so 960 gives 480 frames.
            final int written = n / CAPTURE_CHANNEL_COUNT;

            // Ring-buffer push (lock pour cohérence avec mixInto qui est
            // appelé depuis le thread de lecture du micro).
            synchronized (this.ringLock) {
                final int available = RING_FRAMES - this.ringFrames;
                int toWrite = written;

                if (toWrite > RING_FRAMES) {
                    toWrite = RING_FRAMES;
                }
                // Example: with 38,200 frames held and 480 to write, there is room for 200, so the
                // 280 oldest are dropped. The fractional position is reset because the read point
                // jumped.
                if (toWrite > available) {
                    // On écrase l'ancien (drop oldest)
                    final int drop = toWrite - available;
                    this.readFrame = (this.readFrame + drop) % RING_FRAMES;
                    this.ringFrames -= drop;

                    this.fracPos = 0.0;
                }
                // Copie (attention au wrap)
                final int endIdx = RING_FRAMES - this.writeFrame;
                final int firstPart = Math.min(toWrite, endIdx);
                System.arraycopy(tmp, 0, this.ring, this.writeFrame * CAPTURE_CHANNEL_COUNT,
                    firstPart * CAPTURE_CHANNEL_COUNT);
                final int secondPart = toWrite - firstPart;
                if (secondPart > 0) {
                    System.arraycopy(tmp, firstPart * CAPTURE_CHANNEL_COUNT, this.ring, 0,
                        secondPart * CAPTURE_CHANNEL_COUNT);
                }
                this.writeFrame = (this.writeFrame + toWrite) % RING_FRAMES;
                this.ringFrames += toWrite;
            }
        }

        Log.i(ScreenAudioCapture.TAG, "Screen audio capture loop ended");
    }

    public static ScreenAudioCapture getInstance() {
        return sInstance;
    }

    /**
     * running is cleared first so the loop exits at its next check. The thread then gets up to 500
     * ms before the recorder is stopped and released.
     */
    private synchronized void releaseInternal() {
        this.running = false;
        final Thread t = this.captureThread;
        this.captureThread = null;

        if (t != null) {
            try {
                t.join(500);
            } catch (final InterruptedException e) {
                // Restores the interrupt flag that join consumed.
                Thread.currentThread().interrupt();
            }
        }

        final AudioRecord rec = this.audioRecord;
        this.audioRecord = null;
        if (rec != null) {
            try {
                rec.stop();
            } catch (final Exception ignored) {
                // no op
            }
            try {
                rec.release();
            } catch (final Exception ignored) {
                // no op
            }
        }

        final MediaProjection mp = this.mediaProjection;
        this.mediaProjection = null;

        // The projection is stopped only when this instance does not treat it as externally owned.
        if (mp != null && !this.externallyOwned) {
            try {
                mp.stop();
            } catch (final Exception ignored) {
                // no op
            }
        }
    }

    /**
     * Stops any previous instance before creating a new one. The instance is published only after
     * a successful start, so mixers never see a half-built one. Below API 29 or with a null
     * projection, it returns false and starts nothing.
     */
    public static synchronized boolean start(final MediaProjection projection) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.w(ScreenAudioCapture.TAG,
                "AudioPlaybackCapture requires Android 10+ ; screen audio disabled");

            return false;
        }

        if (projection == null) {
            Log.w(ScreenAudioCapture.TAG, "start: MediaProjection null");
            return false;
        }

        ScreenAudioCapture.stop();
        final ScreenAudioCapture cap = new ScreenAudioCapture();
        if (cap.startInternal(projection)) {
            ScreenAudioCapture.sInstance = cap;
            return true;
        }

        // Frees the recorder if one was built; the projection keeps running because it is marked
        // externally owned.
        cap.releaseInternal();
        return false;
    }

    @TargetApi(29)
    private boolean startInternal(final MediaProjection projection) {
        try {
            this.mediaProjection = projection;
            this.externallyOwned = true;

            // ── Build AudioPlaybackCaptureConfiguration ─────────────────────
            ProjectionHelper.prepareCapture();
            final AudioPlaybackCaptureConfiguration config =
                ProjectionHelper.addUnknownUsage(ProjectionHelper.addGameUsage(ProjectionHelper.addMediaUsage(
                    ProjectionHelper.createCaptureConfigBuilder(this.mediaProjection)))).build();

            int bufBytes = AudioRecord.getMinBufferSize(
                ScreenAudioCapture.CAPTURE_SAMPLE_RATE,
                ScreenAudioCapture.CAPTURE_CHANNEL_CONFIG,
                ScreenAudioCapture.CAPTURE_FORMAT
            );
            // getMinBufferSize returns an error code when the format is unsupported, hence the
            // fallback.
            if (bufBytes <= 0) {
                bufBytes = 8192;
            }

            // Four times the minimum, and at least 32,768: a minimum of 3,840 gives 15,360, which
            // is raised to 32,768.
            bufBytes = Math.max(bufBytes * 4, 32768);

            final AudioFormat af = new AudioFormat.Builder()
                .setEncoding(ScreenAudioCapture.CAPTURE_FORMAT)
                .setSampleRate(ScreenAudioCapture.CAPTURE_SAMPLE_RATE)
                .setChannelMask(ScreenAudioCapture.CAPTURE_CHANNEL_CONFIG)
                .build();

            // AudioRecord(Builder) / setAudioPlaybackCaptureConfig requis API 29 ;
            // startInternal n'est appelé qu'après la garde SDK_INT >= Q.
            this.audioRecord = new AudioRecord.Builder()
                .setAudioFormat(af)
                .setBufferSizeInBytes(bufBytes)
                .setAudioPlaybackCaptureConfig(config)
                .build();

            // A recorder that fails to initialize returns false here, and start() then releases
            // it.
            if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(ScreenAudioCapture.TAG, "Screen-audio AudioRecord not init (state="
                    + this.audioRecord.getState() + ")");
                return false;
            }

            this.audioRecord.startRecording();
            // Set before the thread starts so the loop's first check sees it; Thread.start makes
            // these writes visible to the new thread.
            this.running = true;

            this.captureThread = new Thread(() -> ScreenAudioCapture.runCapture(this), "ScreenAudioCapture");
            this.captureThread.setPriority(Thread.MAX_PRIORITY);
            this.captureThread.start();

            Log.i(ScreenAudioCapture.TAG, "Screen audio capture started @"
                + ScreenAudioCapture.CAPTURE_SAMPLE_RATE + "Hz x" + ScreenAudioCapture.CAPTURE_CHANNEL_COUNT);

            return true;
        } catch (final SecurityException se) {
            Log.e(ScreenAudioCapture.TAG, "SecurityException starting screen audio: " + se.getMessage(), se);
            return false;
        } catch (final Exception e) {
            Log.e(ScreenAudioCapture.TAG, "Failed to start screen audio capture: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * The instance is cleared before release so mixers stop finding it while it shuts down.
     */
    public static synchronized void stop() {
        final ScreenAudioCapture cap = ScreenAudioCapture.sInstance;
        ScreenAudioCapture.sInstance = null;
        if (cap != null) {
            cap.releaseInternal();
        }
    }

    // ── Mixing point ─────────────────────────────────────────────────────────
// @param ioBuffer     buffer de samples 16-bit PCM (BYTES) fournis par le micro.
//                     Les samples sont modifiés sur place (additionnés au son de l'écran).
// @param offsetInBytes offset du premier byte à mixer
// @param sizeInBytes   nombre de bytes à mixer (|frames| * channelCount * 2)
// @param micSampleRate sample rate du micro ; si différent du capture rate, on
//                     resample linéairement (qualité moyenne ; acceptable pour
//                     la voix). Passer [ScreenAudioCapture.CAPTURE_SAMPLE_RATE] pour skipper.
// @param channelCount 1 (mono) ou 2 (stéréo) ; doit matcher le mic.
    public void mixInto16BitPcm(final byte[] ioBuffer,
                                final int offsetInBytes,
                                final int sizeInBytes,
                                final int micSampleRate,
                                final int channelCount) {
        if (sizeInBytes <= 0 || micSampleRate <= 0) {
            return;
        }
        final int bytesPerFrameIn = channelCount * 2;
        // Example: 1,920 stereo bytes give 480 frames; bytes past the last full frame are left as
        // is.
        final int outFrames = sizeInBytes / bytesPerFrameIn;

        if (outFrames <= 0) {
            return;
        }
        // Frames ring consommés par frame micro : captureRate / micRate.
        final double ratio = (double) ScreenAudioCapture.CAPTURE_SAMPLE_RATE / (double) micSampleRate;

        // A 16 kHz mic gives a ratio of 3.0; at 48 kHz the ring is read one frame per mic frame.
        synchronized (this.ringLock) {
            // Initialisation au premier appel : positionner le read au début
            // des données disponibles pour avoir de la marge et éviter l'underrun.
            if (!this.primed) {
                // That is 4,800 frames; until then this buffer stays mic-only.
                if (this.ringFrames < (int) (ScreenAudioCapture.CAPTURE_SAMPLE_RATE * 0.1)) {
                    return; // attendre 100 ms de buffer capture
                }
                this.readFrame = (this.writeFrame - this.ringFrames + RING_FRAMES) % RING_FRAMES;
                this.fracPos = 0.0;
                this.primed = true;
            }

            for (int i = 0; i < outFrames; i++) {
                // Interpolation needs two frames. On underrun the rest of the buffer stays
                // mic-only and priming starts over.
                if (this.ringFrames < 2) {
                    this.primed = false;
                    return;
                }

                // Interpolation linéaire entre readFrame et le suivant.
                final int idx0 = this.readFrame;
                final int idx1 = (this.readFrame + 1) % RING_FRAMES;
                final int l0 = this.ring[idx0 * CAPTURE_CHANNEL_COUNT];
                final int r0 = this.ring[idx0 * CAPTURE_CHANNEL_COUNT + 1];
                final int l1 = this.ring[idx1 * CAPTURE_CHANNEL_COUNT];
                final int r1 = this.ring[idx1 * CAPTURE_CHANNEL_COUNT + 1];
                // Example: l0 = 100, l1 = 200 and fracPos 0.25 give 125.
                final int left = (int) Math.round(l0 + ((l1 - l0) * this.fracPos));
                final int right = (int) Math.round(r0 + ((r1 - r0) * this.fracPos));
                final int base = i * bytesPerFrameIn + offsetInBytes;

                // Any channelCount other than 1 is handled as stereo with 4-byte frames.
                if (channelCount == 1) {
                    // Mono : mixdown via moyenne des canaux du screen
                    // Little-endian
                    final short s = (short) ((ioBuffer[base] & 0xFF) | (ioBuffer[base + 1] << 8));
                    // The arithmetic shift floors the average: left 3 and right -4 add -1.
                    final int out = ScreenAudioCapture.clampShort(s + ((left + right) >> 1));
                    ioBuffer[base] = (byte) (out & 0xFF);
                    ioBuffer[base + 1] = (byte) ((out >> 8) & 0xFF);
                } else {
                    final short sl = (short) ((ioBuffer[base] & 0xFF) | (ioBuffer[base + 1] << 8));
                    final short sr = (short) ((ioBuffer[base + 2] & 0xFF) | (ioBuffer[base + 3] << 8));
                    // Sums saturate instead of wrapping: 30,000 + 10,000 yields 32,767.
                    final int outL = ScreenAudioCapture.clampShort(sl + left);
                    final int outR = ScreenAudioCapture.clampShort(sr + right);
                    ioBuffer[base] = (byte) (outL & 0xFF);
                    ioBuffer[base + 1] = (byte) ((outL >> 8) & 0xFF);
                    ioBuffer[base + 2] = (byte) (outR & 0xFF);
                    ioBuffer[base + 3] = (byte) ((outR >> 8) & 0xFF);
                }

                // Step through the ring at the right ratio.
                this.fracPos += ratio;
                // Ratio 3.0 steps three frames per mic frame, and ratio 0.5 steps every other one.
                // The loop stops if the ring empties, leaving fracPos at 1 or more.
                while (this.fracPos >= 1.0 && this.ringFrames > 0) {
                    this.fracPos -= 1.0;
                    this.readFrame = (this.readFrame + 1) % RING_FRAMES;
                    this.ringFrames--;
                }
            }
        }
    }

    private static int clampShort(final int v) {
        if (v > Short.MAX_VALUE) {
            return Short.MAX_VALUE;
        }

        return v < Short.MIN_VALUE ? Short.MIN_VALUE : v;
    }

}
