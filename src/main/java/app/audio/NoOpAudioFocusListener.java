package app.audio;

import android.media.AudioManager;

/**
 * Accepts audio focus changes and ignores every one of them.
 */
public final class NoOpAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
