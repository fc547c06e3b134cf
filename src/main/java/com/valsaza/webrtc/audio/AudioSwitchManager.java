package com.valsaza.webrtc.audio;

import android.util.Log;

/**
 * Follows the audio focus of the call audio.
 */
public final class AudioSwitchManager {
    private static final String TAG = "AudioSwitchManager";

    private AudioSwitchManager() {
    }

    /**
     * Takes an audio focus change.
     */
    public static void onAudioFocusChange(final int focusChange) {
        Log.d(TAG, "onAudioFocusChange: " + focusChange);
    }
}
