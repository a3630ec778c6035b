/*
 * Holds the views of one script-group row. `ReviewAdapter` fills it once at inflation and stores
 * it in the row's tag, so recycled rows can skip the view lookups.
 */
package app.callbacks;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrato.af_pub.activity.CommonBtn;

public final class ScriptItemViews {
    public TextView titleText;
    public TextView weightText;
    public TextView warningText;
    public TextView descriptionText;
    public TextView hintText;
    public TextView countBadge;
    public ImageView menuButton;
    public CommonBtn upButton;
    public CommonBtn downButton;
    public TextView autoQaLabel;
    public LinearLayout actionRow;
}
