package app.adapters;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one related-script row, kept in the row's tag.
 */
public final class ScriptItemHolder {
    public CheckBox checkBox;
    public TextView indexView;
    public TextView contentView;
    public TextView planView;
    public TextView editView;
    public TextView deleteView;
    public TextView productView;
    public LinearLayout productLayout;
    public LinearLayout optionsLayout;
}
