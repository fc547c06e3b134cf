package com.valsaza.webrtc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Swaps the {@link AudioRecord} held by WebRTC's internal {@code WebRtcAudioRecord} inside a
 * {@link JavaAudioDeviceModule} for a {@link MixingAudioRecord}, and back again.
 *
 * <p>All reflection is confined to this class.</p>
 */
public final class WebRtcAudioRecordPatcher {

    private static final String TAG = "WebRtcAudioRecordPatcher";

    private static AudioRecord originalRecord;

    // The MixingAudioRecord that replaced the original.
    private static MixingAudioRecord patchedRecord;

    // The field in WebRtcAudioRecord that holds the AudioRecord reference.
    private static Field patchedField;

    // The WebRtcAudioRecord instance we patched into.
    private static Object patchedHolder;

    private WebRtcAudioRecordPatcher() {
        // utility
    }

    /**
     * Walks owner's class and its superclasses, most derived first, and returns the first non-null
     * value of a field whose type is the named class or a subtype of it. Returns null when the
     * class cannot be loaded or no such field holds a value.
     */
    private static Object findFieldInstance(Object owner, String typeName) {
        Class<?> target;
        try {
            target = Class.forName(typeName);
        } catch (ClassNotFoundException e) {
            return null;
        }

        Class<?> cls = owner.getClass();
        while (cls != null && cls != Object.class) {
            for (Field f : cls.getDeclaredFields()) {
                if (target.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    try {
                        Object val = f.get(owner);
                        // A matching field that holds null does not end the search; later fields
                        // and superclasses are still tried.
                        if (val != null) return val;
                    } catch (IllegalAccessException e) {
                        // try next
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * Returns the first declared field assignable to fieldType, searching subclass before
     * superclass. It neither reads the field nor makes it accessible; callers do both.
     */
    private static Field findFieldOfType(Class<?> owner, Class<?> fieldType) {
        Class<?> cls = owner;
        while (cls != null && cls != Object.class) {
            for (Field f : cls.getDeclaredFields()) {
                if (fieldType.isAssignableFrom(f.getType())) {
                    return f;
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * Reads the sample rate and channel count of the microphone's AudioRecord inside the ADM.
     *
     * @return int array of {sampleRate, channelCount} or null if not available.
     */
    public static synchronized int[] inspectMicFormat(JavaAudioDeviceModule adm) {
        if (adm == null) return null;

        // Any failure, including reflection errors, yields null rather than an exception.
        try {
            Object record = findFieldInstance(adm, "org.webrtc.audio.WebRtcAudioRecord");
            if (record == null) return null;

            Field field = findFieldOfType(record.getClass(), AudioRecord.class);
            if (field == null) return null;

            field.setAccessible(true);
            AudioRecord original = (AudioRecord) field.get(record);
            if (original == null) return null;

            return new int[]{original.getSampleRate(), original.getChannelCount()};
        } catch (Throwable t) {
            Log.w(TAG, "inspectMicFormat failed: " + t.getMessage());
            return null;
        }
    }

    /**
     * Replaces the AudioRecord inside the ADM's {@code WebRtcAudioRecord} with a started
     * {@link MixingAudioRecord} of the same configuration. The original recorder is stopped
     * and released shortly afterwards.
     *
     * @param adm the JavaAudioDeviceModule to patch.
     * @return {@code true} if the patch was installed (or was already active),
     * {@code false} otherwise.
     */
    public static synchronized boolean install(JavaAudioDeviceModule adm) {
        if (adm == null) {
            Log.w(TAG, "install: ADM is null");
            return false;
        }
        // Only one patch is held at a time; while one is active this returns true without touching
        // adm.
        if (patchedRecord != null) {
            Log.i(TAG, "install: patcher already active, ignoring");
            return true;
        }

        try {
            Object record = findFieldInstance(adm, "org.webrtc.audio.WebRtcAudioRecord");
            if (record == null) {
                Log.e(TAG, "install: cannot locate WebRtcAudioRecord on ADM");
                return false;
            }

            Field field = findFieldOfType(record.getClass(), AudioRecord.class);
            if (field == null) {
                Log.e(TAG, "install: cannot find AudioRecord field");
                return false;
            }

            field.setAccessible(true);
            AudioRecord original = (AudioRecord) field.get(record);
            if (original == null) {
                Log.w(TAG, "install: AudioRecord field is null (recording not initialised yet)");
                return false;
            }

            // Read the original mic configuration so the mixer matches it
            final int sampleRate = original.getSampleRate();
            final int channelCount = original.getChannelCount();
            final int audioFormat = original.getAudioFormat();
            int audioSource;
            // If reading the source throws, the mixer is built for VOICE_COMMUNICATION instead.
            try {
                audioSource = original.getAudioSource();
            } catch (Exception ignored) {
                audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            }
            // Any channel count other than 2 is treated as mono.
            final int channelConfig = channelCount == 2
                    ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;

            // Compute the buffer size for the mixer
            int minBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // getMinBufferSize reports errors as negative values, so anything not positive falls
            // back to 4096.
            if (minBufSize <= 0) minBufSize = 4096;
            // Twice the minimum, never below 8192: a minimum of 3840 gives 8192, and 6000 gives
            // 12000.
            int bufferSize = Math.max(minBufSize * 2, 8192);

            MixingAudioRecord mixer;
            try {
                mixer = new MixingAudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
            } catch (Exception e) {
                Log.e(TAG, "install: MixingAudioRecord ctor failed: " + e.getMessage(), e);
                return false;
            }

            // The swap proceeds only with an initialised mixer that has started recording. On
            // either failure the mixer is released and the ADM still holds the original.
            if (mixer.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "install: mixer state=" + mixer.getState() + "; abandoning swap");
                try {
                    mixer.release();
                } catch (Exception ignored) {
                }
                return false;
            }

            try {
                mixer.startRecording();
            } catch (Exception e) {
                Log.e(TAG, "install: mixer.startRecording failed: " + e.getMessage(), e);
                try {
                    mixer.release();
                } catch (Exception ignored) {
                }
                return false;
            }

            // Swap the AudioRecord reference in the ADM
            field.set(record, mixer);

            // Stop and release the original recorder shortly after the swap.
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> {
                        try {
                            original.stop();
                        } catch (Exception ignored) {
                        }
                        try {
                            original.release();
                        } catch (Exception ignored) {
                        }
                    }, 800);
            // State is recorded only after the swap, so every earlier return leaves the patcher
            // inactive and install can be tried again. The original is not kept here because the
            // posted task owns its release.
            originalRecord = null;
            patchedRecord = mixer;
            patchedField = field;
            patchedHolder = record;

            Log.i(TAG, "install: MixingAudioRecord active ("
                    + sampleRate + "Hz, " + channelCount + "ch, src=" + audioSource + ")");
            return true;

        } catch (Throwable t) {
            Log.e(TAG, "install: unexpected failure: " + t.getMessage(), t);
            return false;
        }
    }

    /**
     * Puts a new plain {@link AudioRecord} with the mixer's configuration back into the ADM's
     * internal {@code WebRtcAudioRecord} and stops/releases the {@link MixingAudioRecord}
     * shortly afterwards. If the plain recorder cannot be started, the mixer stays in place.
     * The patcher state is cleared in either case.
     */
    public static synchronized void uninstall() {
        // There is nothing to undo unless install completed.
        if (patchedRecord == null || patchedField == null || patchedHolder == null) return;
        // The patcher state is cleared in finally, whatever happens below.
        try {
            // The original AudioRecord was released after install, so build a new plain
            // AudioRecord with the mixer's configuration.
            int sampleRate = patchedRecord.getSampleRate();
            int channelCount = patchedRecord.getChannelCount();
            int audioFormat = patchedRecord.getAudioFormat();
            int audioSource;
            try {
                audioSource = patchedRecord.getAudioSource();
            } catch (Exception ignored) {
                audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            }
            // Same rule as install: only a count of 2 maps to stereo.
            int channelConfig = channelCount == 2
                    ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;

            int minBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            if (minBufSize <= 0) minBufSize = 4096;
            int bufferSize = Math.max(minBufSize * 2, 8192);

            AudioRecord replacement = null;
            try {
                replacement = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
                // As in install, the replacement is started before it goes into the field.
                if (replacement.getState() == AudioRecord.STATE_INITIALIZED) {
                    replacement.startRecording();
                } else {
                    Log.w(TAG, "uninstall: plain AudioRecord not init; keeping mixer");
                    try {
                        replacement.release();
                    } catch (Exception ignored) {
                    }
                    replacement = null;
                }
            } catch (Exception e) {
                Log.w(TAG, "uninstall: plain AudioRecord build failed: " + e.getMessage());
                replacement = null;
            }

            // When replacement is null, the field keeps the mixer, and after the finally block
            // this class no longer refers to it.
            if (replacement != null) {
                patchedField.set(patchedHolder, replacement);
                // Stop and release the mixer shortly after the swap.
                final MixingAudioRecord oldMixer = patchedRecord;
                // The task uses oldMixer, not patchedRecord, because the finally block nulls
                // patchedRecord before the task runs 800 ms later.
                new Handler(Looper.getMainLooper())
                        .postDelayed(() -> {
                            try {
                                oldMixer.stop();
                            } catch (Exception ignored) {
                            }
                            try {
                                oldMixer.release();
                            } catch (Exception ignored) {
                            }
                        }, 800);
            }
        } catch (Throwable t) {
            Log.e(TAG, "uninstall failed: " + t.getMessage(), t);
        } finally {
            originalRecord = null;
            patchedRecord = null;
            patchedField = null;
            patchedHolder = null;
        }
    }
}
