package app.floating;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hard-key mute ("hard_key_mute_enabled"): while a plan runs, a volume-down press mutes the
 * automatic scripts and a volume-up press unmutes them, through the same local broadcast as the
 * overlay's mute button ("mute_scripts_player" with the extra "mute"). Other keys pass through.
 */
public final class KeyMuteService extends AccessibilityService {

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (!getSharedPreferences("common_settings", MODE_PRIVATE).getBoolean("hard_key_mute_enabled", false)
                || (code != KeyEvent.KEYCODE_VOLUME_DOWN && code != KeyEvent.KEYCODE_VOLUME_UP)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            Intent intent = new Intent("mute_scripts_player");
            intent.putExtra("mute", code == KeyEvent.KEYCODE_VOLUME_DOWN);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
