/*
 * Handles back-key presses for the scripts activity: when the back key is released, it refreshes
 * the activity's empty state and consumes the event, and it lets every other key event pass
 * through.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.view.View;

/**
 * 页面回退监听
 */
public final class BackKeyListener implements View.OnKeyListener {
    public final BaseAudioScriptsActivity activity;

    public BackKeyListener(BaseAudioScriptsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        BaseAudioScriptsActivity act = activity;
        // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP, so the refresh fires once per
        // press, on release rather than on press.
        if (keyCode == 4 && event.getAction() == 1) {
            act.updateEmptyState();
            return true;
        }
        return false;
    }
}
