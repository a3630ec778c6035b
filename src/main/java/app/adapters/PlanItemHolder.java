/*
 * Looks up a plan row's name, platform badge, date, current-plan badge and menu button once per
 * inflated view, so rebinding needs no repeated findViewById calls.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ViewUtils;

import com.garrato.af_pub.R;

public final class PlanItemHolder
{
    public final TextView name;
    public final TextView platform;
    public final TextView date;
    public final TextView badge;
    public final ImageView menuButton;

    public PlanItemHolder(View view)
    {
        this.name = view.findViewById(R.id.item_plan_name);
        this.platform = view.findViewById(R.id.item_plan_platform_badge);
        this.date = view.findViewById(R.id.item_plan_date);
        this.badge = view.findViewById(R.id.item_plan_current_badge);
        this.menuButton = view.findViewById(R.id.item_plan_menu_button);
        ImageView menu = this.menuButton;
        ViewUtils.adjustBounds(menu, 16, 6, 16, 6);
    }
}
