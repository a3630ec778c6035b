package app.callbacks;

import android.widget.TextView;

/**
 * Row views cached in the row's tag, so recycled rows skip the findViewById lookups.
 */
public final class ScriptViewHolder {
    public TextView indexView;
    public TextView nameView;
    public TextView editView;
    public TextView deleteView;
    /** The row's text view (the name view), as the audio callbacks read it. */
    public TextView textView;
}
