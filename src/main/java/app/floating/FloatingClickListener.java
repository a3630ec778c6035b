package app.floating;

import android.view.View;

/**
 * Clicks in the floating window. Kinds: 0 closes the error list, 1 closes the teleprompter panel,
 * 2 (side button) and 4 (shrink) return to the small window, 3 toggles the mute, 5 opens the
 * teleprompter panel, 6 (error badge) opens the error list.
 */
public final class FloatingClickListener implements View.OnClickListener {
    public final FloatingWindow window;
    public final int kind;

    public FloatingClickListener(FloatingWindow window, int kind) {
        this.window = window;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                window.toggleErrorList(false);
                break;
            case 1:
                window.toggleScriptPanel(false);
                break;
            case 3:
                window.toggleMute(view);
                break;
            case 5:
                if (window.displayMode != DisplayMode.medium) {
                    window.setDisplayMode(DisplayMode.medium);
                }
                window.toggleScriptPanel(true);
                break;
            case 6:
                window.toggleErrorList(true);
                break;
            default:
                window.setDisplayMode(DisplayMode.small);
                break;
        }
    }
}
