package app.callbacks;

import android.widget.CheckBox;
import android.widget.TextView;

/** Holds views for one checkable label row in a multi-select list. */
public final class CheckableRowHolder {
    /**
     * Both views start null; nothing in this class assigns them.
     */
    public TextView label;
    public CheckBox checkBox;
}
