package app.adapters;

import android.view.View;
import android.widget.TextView;

/**
 * Views of one row of layout_list_item_script (ScriptListAdapter), kept in the row's tag so a
 * recycled row skips the lookups. All are TextViews except edit and delete, which only take a tag
 * and a click listener.
 */
public final class ScriptViewHolder {
    public TextView position;
    public TextView content;
    public View edit;
    public View delete;
    public TextView audition;
    public TextView proofread;
    public TextView tags;
}
