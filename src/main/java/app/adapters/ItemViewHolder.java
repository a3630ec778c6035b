/*
 * Holds one script row's child views so getView can rebind a recycled row without new lookups; the
 * EditText tag holds its current watcher and the checkbox tag holds the row position.
 */
package app.adapters;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {
    public CheckBox checkBox;
    public EditText editText;
    public LinearLayout optionsLayout;
    public TextView voiceText;
    public TextView deleteText;
}
