package listeners;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Touch listener of a spinner. Kind 1: before the dropdown opens, the soft keyboard is hidden and
 * the focused field gives up its focus, so the list is not covered. The touch is not consumed.
 */
public final class SpinnerTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Activity activity;

    public SpinnerTouchListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (kind == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = activity.getCurrentFocus();
            if (focused != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                focused.clearFocus();
            }
        }
        return false;
    }
}
