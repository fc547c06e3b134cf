package app.callaudio;

import android.media.AudioManager;

import com.valsaza.webrtc.audio.AudioSwitchManager;

/**
 * Audio focus listener: {@code kind} 0 ignores changes, any other kind
 * forwards them to {@link AudioSwitchManager}.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;

    public AudioFocusListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        // Kind 0 is a no-op listener. Any other kind passes the focus change code through
        // unchanged.
        switch (this.kind) {
            case 0: {
                break;
            }
            default: {
                AudioSwitchManager.onAudioFocusChange(focusChange);
                break;
            }
        }
    }
}
