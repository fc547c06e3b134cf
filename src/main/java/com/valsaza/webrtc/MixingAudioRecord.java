package com.valsaza.webrtc;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * MixingAudioRecord
 *
 * Variante de [AudioRecord] qui mixe chaque buffer micro lu avec le flux audio
 * capturé depuis l'écran via [ScreenAudioCapture]. Le mixage s'insère dans
 * les overrides de [read] en additionnant les samples PCM 16-bit du micro et de l'écran.
 *
 * Usage :
 *   MixingAudioRecord rec = new MixingAudioRecord(
 *       audioSource,
 *       48000,
 *       AudioFormat.CHANNEL_IN_MONO,
 *       AudioFormat.ENCODING_PCM_16BIT,
 *       bufferSizeInBytes);
 *
 * Si ScreenAudioCapture n'est pas actif ou si le format n'est pas PCM 16-bit,
 * les méthodes read ne mixent rien.
 */
public class MixingAudioRecord extends AudioRecord {

    private static final String TAG = "MixingAudioRecord";

    private final int sampleRate;
    private final int channelCount;
    private final int audioFormat;

    /**
     * Only ever grown, and reused for every direct-buffer read so each read does not allocate.
     */
    private byte[] tempBuffer; // taille adaptée au read courant

    @SuppressLint("MissingPermission")
    public MixingAudioRecord(final int audioSource,
                             final int sampleRateInHz,
                             final int channelConfig,
                             final int audioFormat,
                             final int bufferSizeInBytes) {
        super(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        this.sampleRate = sampleRateInHz;
        this.audioFormat = audioFormat;
        // Every channel config other than CHANNEL_IN_STEREO counts as mono, so the mixer treats
        // each frame as 2 bytes.
        this.channelCount = (channelConfig == AudioFormat.CHANNEL_IN_STEREO) ? 2 : 1;
    }

    /**
     * Changes samples in place only for PCM 16-bit while a capture is active. A mixer exception is
     * logged and dropped, so the read still returns its count.
     */
    private void mix(final byte[] sample,
                     final int offsetInBytes,
                     final int sizeInBytes) {
        if (sizeInBytes <= 0 || this.audioFormat != AudioFormat.ENCODING_PCM_16BIT) {
            return;
        }

        // Read once into a local because stop() may clear the instance from another thread.
        final ScreenAudioCapture cap = ScreenAudioCapture.getInstance();

        if (cap == null) {
            return;
        }
        try {
            cap.mixInto16BitPcm(sample, offsetInBytes, sizeInBytes, this.sampleRate, this.channelCount);
        } catch (final Exception e) {
            Log.w(MixingAudioRecord.TAG, "mixInto failed: " + e.getMessage());
        }
    }

    private void mixByteBuffer(final ByteBuffer bb,
                               final int bytesConsumed) {
        if (bytesConsumed <= 0) {
            return;
        }

        // Approximate: consume from the end of current position
        final int start = Math.max(0, bb.position() - bytesConsumed);

        if (bb.hasArray()) {
            // Heap buffer — operate in-place (zero-copy)
            final byte[] arr = bb.array();
            // arrayOffset is added because a wrapped or sliced buffer need not start at index 0 of
            // its array.
            final int offInHeap = bb.arrayOffset() + start;
            this.mix(arr, offInHeap, bytesConsumed);
        } else {
            // Direct buffer — cannot access backing array directly.
            // Four-step approach: read → mix → write back → restore position.
            if (this.tempBuffer == null || this.tempBuffer.length < bytesConsumed) {
                this.tempBuffer = new byte[bytesConsumed];
            }

            final ByteOrder savedOrder = bb.order();
            try {
                final int pos = bb.position();
                bb.position(start);

                bb.get(this.tempBuffer, 0, bytesConsumed);     // step 1: read
                this.mix(this.tempBuffer, 0, bytesConsumed); // step 2: mix
                // get advanced the position by bytesConsumed, so it is rewound before writing back
                // over the same bytes.
                bb.position(start);
                bb.put(this.tempBuffer, 0, bytesConsumed);     // step 3: write back

                // Leaves the position where the read put it, so the caller sees only the mixed
                // content change.
                bb.position(pos); // step 4: restore
            } catch (final Exception e) {
                Log.w(MixingAudioRecord.TAG, "mixByteBuffer (direct) failed: " + e.getMessage());
            } finally {
                bb.order(savedOrder); // restore byte order even on failure
            }
        }
    }

    /**
     * The mixer takes only little-endian bytes, so the shorts go through a new array of size * 2
     * bytes on every call.
     */
    private void mixShorts(final short[] sample,
                           final int offset,
                           final int size) {
        if (size <= 0) {
            return;
        }
        final byte[] tmp = new byte[size * 2];

        // short → bytes (16-bit LE)
        for (int i = 0; i < size; i++) {
            final short s = sample[offset + i];
            tmp[i * 2] = (byte) (s & 0xFF);
            tmp[i * 2 + 1] = (byte) ((s >> 8) & 0xFF);
        }

        // Mix des bytes bruts
        this.mix(tmp, 0, tmp.length);

        // bytes → short (16-bit LE)
        for (int i = 0; i < size; i++) {
            final int lo = tmp[i * 2] & 0xFF;
            // The high byte stays signed and carries the sign: bytes 0xFF, 0xFF rebuild -1.
            final int hi = tmp[i * 2 + 1];
            sample[offset + i] = (short) ((hi << 8) | lo);
        }
    }

    @Override
    public int read(final byte[] audioData,
                    final int offsetInBytes,
                    final int sizeInBytes) {
        // Only positive counts are mixed; zero and negative error codes pass through untouched.
        final int n = super.read(audioData, offsetInBytes, sizeInBytes, AudioRecord.READ_BLOCKING);
        if (n > 0) {
            this.mix(audioData, offsetInBytes, n);
        }

        return n;
    }

    @Override
    public int read(final byte[] audioData,
                    final int offsetInBytes,
                    final int sizeInBytes,
                    final int readMode) {
        final int n = super.read(audioData, offsetInBytes, sizeInBytes, readMode);
        if (n > 0) {
            this.mix(audioData, offsetInBytes, n);
        }

        return n;
    }

    @Override
    public int read(final short[] audioData,
                    final int offsetInShorts,
                    final int sizeInShorts) {
        // Here n counts shorts, and mixShorts converts them to bytes itself.
        final int n = super.read(audioData, offsetInShorts, sizeInShorts, AudioRecord.READ_BLOCKING);
        if (n > 0) {
            this.mixShorts(audioData, offsetInShorts, n);
        }

        return n;
    }

    @Override
    public int read(final short[] audioData,
                    final int offsetInShorts,
                    final int sizeInShorts,
                    final int readMode) {
        final int n = super.read(audioData, offsetInShorts, sizeInShorts, readMode);
        if (n > 0) {
            this.mixShorts(audioData, offsetInShorts, n);
        }

        return n;
    }

    @Override
    public int read(final ByteBuffer audioBuffer,
                    final int sizeInBytes) {
        final int n = super.read(audioBuffer, sizeInBytes, AudioRecord.READ_BLOCKING);
        if (n > 0) {
            this.mixByteBuffer(audioBuffer, n);
        }

        return n;
    }

    @Override
    public int read(final ByteBuffer audioBuffer,
                    final int sizeInBytes,
                    final int readMode) {
        final int n = super.read(audioBuffer, sizeInBytes, readMode);
        if (n > 0) {
            this.mixByteBuffer(audioBuffer, n);
        }

        return n;
    }
}
