package app.dispatch;

import android.app.Activity;

/**
 * State of the Overview tag-filter dialog: the screen, the checked rows, the holder of the dialog
 * and its list adapter, and the listener that applies the filter.
 */
public final class CallDispatcher {
    public final Activity context;
    /** The checked state of each row; row 0 is "全部". */
    public final boolean[] checked;
    /** MultiRoleHolder: primary = the dialog, secondary = the list adapter. */
    public final Object dialogHolder;
    public final Object listener;
    /** Same as checked and dialogHolder (names used by ItemClickListener). */
    public final Object first;
    public final Object second;

    public CallDispatcher(Activity context, boolean[] checked, Object dialogHolder, Object listener) {
        this.context = context;
        this.checked = checked;
        this.dialogHolder = dialogHolder;
        this.listener = listener;
        this.first = checked;
        this.second = dialogHolder;
    }
}
